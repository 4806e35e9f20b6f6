package com.lanvitor.android.jarvis.webview.navigation.parser.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The navigation bar as the config JSON describes it: background, the lead (left) and tail (right)
 * buttons, and the centre (a title, or options).
 */
public class NavigationConfig {

    /**
     * Null or empty keeps the bar's current background.
     */
    private String backgroundColor;
    private boolean giveIconColor;
    /**
     * The three sections start non-null, so a JSON without them still renders.
     */
    private LeadMode leadMode = new LeadMode();
    private TailMode tailMode = new TailMode();
    private CenterMode centerMode = new CenterMode();

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public boolean isGiveIconColor() {
        return giveIconColor;
    }

    public void setGiveIconColor(boolean giveIconColor) {
        this.giveIconColor = giveIconColor;
    }

    public LeadMode getLeadMode() {
        return leadMode;
    }

    public void setLeadMode(LeadMode leadMode) {
        this.leadMode = leadMode;
    }

    public TailMode getTailMode() {
        return tailMode;
    }

    public void setTailMode(TailMode tailMode) {
        this.tailMode = tailMode;
    }

    public CenterMode getCenterMode() {
        return centerMode;
    }

    public void setCenterMode(CenterMode centerMode) {
        this.centerMode = centerMode;
    }

    /**
     * The buttons of one side: shown when enabled, in the given text size and colour.
     */
    public static class SideMode {
        /**
         * A side is shown unless the JSON disables it.
         */
        private boolean enable = true;
        /**
         * 0 keeps the buttons' default text size; AppBar applies only sizes above 0.
         */
        private float size;
        /**
         * A colour string for Color.parseColor; an unparseable one turns the text black.
         */
        private String color;
        /**
         * Null leaves the side empty.
         */
        private List<BtnBean> btn;

        public boolean isEnable() {
            return enable;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        public float getSize() {
            return size;
        }

        public void setSize(float size) {
            this.size = size;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public List<BtnBean> getBtn() {
            return btn;
        }

        public void setBtn(List<BtnBean> btn) {
            this.btn = btn;
        }
    }

    public static class LeadMode extends SideMode {
    }

    public static class TailMode extends SideMode {
    }

    /**
     * The centre: type "title" shows text; other types show the selected option.
     */
    public static class CenterMode {
        private boolean enable = true;
        /**
         * "title" shows text; any other type shows the selected option.
         */
        private String type = "title";
        private String text;
        private String color;
        private float size;
        /**
         * Starts empty, so a non-title centre without options shows no text.
         */
        private List<Option> options = new ArrayList<>();

        public String getType() {
            return type;
        }

        public String getText() {
            return text;
        }

        public String getColor() {
            return color;
        }

        public float getSize() {
            return size;
        }

        public boolean isEnable() {
            return enable;
        }

        public List<Option> getOptions() {
            return options;
        }

        public static class Option {
            private String text;
            /**
             * When several options are selected, AppBar shows the last one.
             */
            private boolean select;

            public String getText() {
                return text;
            }

            public boolean isSelect() {
                return select;
            }
        }
    }

    /**
     * One button: its text or image ("res://<id>" or a URL), its index and the protocol a click opens.
     */
    public static class BtnBean {
        private String title;
        private String imageUrl;
        private String position;
        private String protocol;

        public String getTitle() {
            return title;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getPosition() {
            return position;
        }

        public String getProtocol() {
            // On a click, the bar routes this protocol unless it is one of the container's own.
            return protocol;
        }
    }
}
