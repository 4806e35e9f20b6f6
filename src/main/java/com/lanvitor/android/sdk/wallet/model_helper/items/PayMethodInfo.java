/*
 * Immutable, serializable payment method entry built from one item of the payment method list
 * response. The constructor requires a channel name through PreconditionUtil and trims the title
 * and intro. It keeps logo URLs only when StringUtils.isHttpOrHttps accepts them and turns the
 * numeric auth flag into a boolean. equals and hashCode let PayMethodHelper find a saved method in
 * a freshly fetched list.
 */
package com.lanvitor.android.sdk.wallet.model_helper.items;

import com.lanvitor.android.sdk.wallet.network.response_data.PayMethodListDTO;
import com.lanvitor.android.sdk.wallet.utils.PreconditionUtil;
import com.lanvitor.android.sdk.wallet.utils.StringUtils;

import java.io.Serializable;

public final class PayMethodInfo implements Serializable {

    private final long indexId;

    private final String channelName;
    private final String title;
    private final String intro;
    private final String usableLogoUrl;
    private final String disableLogoUrl;
    private final boolean channelEnabledByAuth;


    public PayMethodInfo(PayMethodListDTO.PayMethodDTO dto) {
        indexId = dto.indexId;
        channelName = PreconditionUtil.assertNotEmptyAfterTrim(dto.channelName);
        title = StringUtils.trim(dto.title);
        intro = StringUtils.trim(dto.intro);
        // Anything the check rejects is stored as an empty string instead of the sent value.
        usableLogoUrl = StringUtils.isHttpOrHttps(dto.usableLogoUrl) ? dto.usableLogoUrl : "";
        disableLogoUrl = StringUtils.isHttpOrHttps(dto.disableLogoUrl) ? dto.disableLogoUrl : "";
        // Only exactly 1 counts as enabled; 0, 2 or -1 all give false.
        channelEnabledByAuth = dto.channelEnabledByAuth == 1;
    }

    public long getIndexId() {
        return indexId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getTitle() {
        return title;
    }

    public String getIntro() {
        return intro;
    }

    public String getUsableLogoUrl() {
        return usableLogoUrl;
    }

    public String getDisableLogoUrl() {
        return disableLogoUrl;
    }

    public boolean isChannelEnabledByAuth() {
        return channelEnabledByAuth;
    }

    /**
     * Compares every field except channelEnabledByAuth, so a saved method still matches after its
     * auth state changes.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PayMethodInfo that = (PayMethodInfo) o;

        if (indexId != that.indexId) return false;
        if (!channelName.equals(that.channelName)) return false;
        if (!title.equals(that.title)) return false;
        if (!intro.equals(that.intro)) return false;
        if (!usableLogoUrl.equals(that.usableLogoUrl)) return false;
        return disableLogoUrl.equals(that.disableLogoUrl);
    }

    /**
     * Combines the same fields as equals with a 31 multiplier, folding the long id into an int by
     * XOR of its high and low halves.
     */
    @Override
    public int hashCode() {
        int result = (int) (indexId ^ (indexId >>> 32));
        result = 31 * result + channelName.hashCode();
        result = 31 * result + title.hashCode();
        result = 31 * result + intro.hashCode();
        result = 31 * result + usableLogoUrl.hashCode();
        result = 31 * result + disableLogoUrl.hashCode();
        return result;
    }
}
