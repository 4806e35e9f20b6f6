/*
 * Exercises the widgets library's bottom sheets and the base library's prompt window, dialog and
 * progress bar on a plain Robolectric activity made fresh before each test. Dimming is checked
 * through the activity window's alpha, and taps go through FengcheHost.clickText. Every listener
 * appends a label to choices, so the list's toString shows which callbacks ran and in what order.
 * The progress bar tests draw into Canvas subclasses that capture the bitmap or the arc sweep
 * instead of painting.
 */
package com.lanvitor.fengche;

import static com.lanvitor.fengche.FengcheHost.clickText;
import static com.lanvitor.fengche.FengcheHost.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvitor.fengche.lib.base.widget.CommonPromptWindow;
import com.lanvitor.fengche.lib.base.widget.dialog.FengCheDialog;
import com.lanvitor.widgets.dimwindow.BottomBtnSheetPopWindow;
import com.lanvitor.widgets.dimwindow.BottomSheetPopWindow;
import com.lanvitor.widgets.niuxlistview.NiuProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The bottom sheets dim the screen and report the button tapped, the prompt window and
 * dialog report the choice, the progress bar draws its icon.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "retrofit2")
public class WidgetsTest {
  /**
   * Labels appended by the listeners in the order they fire. The list is new for each test.
   */
  private final List<String> choices = new ArrayList<>();
  private Activity activity;

  @Before public void screen() {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
  }

  /**
   * The sheets dim the screen through the window's alpha attribute: 0.5 while a sheet is shown and
   * 1 after it is dismissed.
   */
  private float dim() {
    return activity.getWindow().getAttributes().alpha;
  }

  @Test public void buttonSheetReportsTheButtonAndLiftsTheDim() {
    BottomBtnSheetPopWindow sheet = new BottomBtnSheetPopWindow.Builder(activity)
        .setTitle("更换头像").setUpButtonText("拍照").setBottomButtonText("从相册选择")
        .setOnUpOrBottomClickListener(new BottomBtnSheetPopWindow.OnUpOrBottomClickListener() {
          @Override public void onUpClick() {
            choices.add("up");
          }

          @Override public void onBottomClick() {
            choices.add("bottom");
          }
        }).create();
    sheet.show();
    assertTrue(sheet.isShowing());
    assertEquals(0.5f, dim(), 0);
    // The sheet's PopupWindow is taken from Robolectric's record of the latest popup shown by the
    // application.
    PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
    assertEquals("更换头像", ((TextView) findText(popup.getContentView(), "更换头像")).getText().toString());
    clickText(popup.getContentView(), "从相册选择");
    // Only the bottom button's callback ran.
    assertEquals("[bottom]", choices.toString());
    // A button tap also dismisses the sheet and restores the alpha to 1.
    assertFalse(sheet.isShowing());
    assertEquals(1f, dim(), 0);
  }

  @Test public void contentSheetShowsItsViewAndTellsItsDismissal() {
    TextView share = new TextView(activity);
    share.setText("分享到微信");
    BottomSheetPopWindow sheet = new BottomSheetPopWindow.Builder(activity).setContentView(share).create();
    sheet.setOnDismissListener(() -> choices.add("dismissed"));
    sheet.show();
    assertTrue(sheet.getPopupWindow().isShowing());
    assertEquals(share, sheet.getPopupWindow().getContentView());
    sheet.dismiss();
    // dismiss() on the wrapper reaches the listener set on it and also lifts the dim.
    assertEquals("[dismissed]", choices.toString());
    assertEquals(1f, dim(), 0);
  }

  @Test public void promptWindowAndDialogReportTheChoice() {
    CommonPromptWindow prompt = new CommonPromptWindow(activity, "取消", "删除");
    prompt.setTitle("删除草稿");
    prompt.setContent("删除后不可恢复");
    prompt.setOnResultListener(new CommonPromptWindow.OnResult() {
      @Override public void onConfirm() {
        choices.add("confirm");
      }

      @Override public void onCancel() {
        choices.add("cancel");
      }
    });
    prompt.showCenter(activity.getWindow().getDecorView());
    // 删除 is the second label passed to the constructor, and tapping it records confirm and closes
    // the prompt.
    clickText(prompt.getContentView(), "删除");
    assertFalse(prompt.isShowing());

    FengCheDialog dialog = new FengCheDialog(activity, FengCheDialog.DIALOG_TYPE_CENTER)
        .withTitle("提示").withMessage("确认提交估价？")
        .withLeftButton("取消", v -> choices.add("left"))
        .withRightButton("提交", v -> choices.add("right"));
    dialog.show();
    // ShadowDialog keeps the latest shown dialog, and its identity with dialog shows that show()
    // displayed this one.
    assertTrue(ShadowDialog.getLatestDialog() == dialog && dialog.isShowing());
    clickText(dialog.getWindow().getDecorView(), "提交");
    // confirm from the prompt comes first, then right from the 提交 button, and no cancel or left
    // entry was added.
    assertEquals("[confirm, right]", choices.toString());

    // Without a continue button only cancel is left.
    CommonPromptWindow notice = new CommonPromptWindow(activity);
    notice.hideContinue();
    assertNull(findText(notice.getContentView(), "继续"));
  }

  @Test public void dialogDividerTakesTheColourGiven() {
    FengCheDialog dialog = new FengCheDialog(activity, FengCheDialog.DIALOG_TYPE_BOTTOM)
        .withLeftButton("取消", v -> choices.add("left")).withRightButton("确定", v -> choices.add("right"))
        .withDividerColor("#FF3E7BE6");
    dialog.show();
    // The divider between the two buttons is visible and painted in the parsed colour, ARGB
    // FF3E7BE6.
    View line = dialog.findViewById(com.lanvitor.fengche.lib.base.R.id.fengche_dialog_button_line);
    assertEquals(View.VISIBLE, line.getVisibility());
    assertEquals(0xFF3E7BE6, ((ColorDrawable) line.getBackground()).getColor());
  }

  @Test public void progressBarDrawsItsIconAndRefusesAnUnknownMode() {
    NiuProgressBar bar = new NiuProgressBar(activity);
    bar.measure(View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY));
    bar.layout(0, 0, 48, 48);
    // In rotating mode the bar draws a bitmap icon into its full 48 by 48 bounds.
    bar.setMode(NiuProgressBar.MODE_ROTATING);
    final List<Bitmap> drawn = new ArrayList<>();
    // Overriding drawBitmap captures each bitmap and checks its destination rectangle without
    // rendering anything.
    bar.draw(new Canvas() {
      @Override public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
        assertEquals(new Rect(0, 0, 48, 48), dst);
        drawn.add(bitmap);
      }
    });
    // Samples the centre pixel, (24, 24), of the first captured bitmap.
    assertEquals(0xFFFF571A, drawn.get(0).getPixel(24, 24));
    // MODE_PROGRESSING is accepted. The value 3 is rejected with a RuntimeException whose message
    // names it.
    bar.setMode(NiuProgressBar.MODE_PROGRESSING);
    try {
      bar.setMode(3);
      fail();
    } catch (RuntimeException expected) {
      assertEquals("the mode of NiuProgressBar can not be 3", expected.getMessage());
    }
  }

  @Test public void progressBarDrawsItsProgress() {
    NiuProgressBar bar = new NiuProgressBar(activity);
    bar.measure(View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY));
    bar.layout(0, 0, 48, 48);
    // A sweep of 180 degrees for progress 50 matches 50 / 100 × 360, and it is drawn as a single
    // arc.
    bar.setProgress(50);
    final List<Float> sweeps = new ArrayList<>();
    bar.draw(new Canvas() {
      @Override public void drawArc(RectF oval, float start, float sweep, boolean useCenter, Paint paint) {
        sweeps.add(sweep);
      }
    });
    assertEquals("[180.0]", sweeps.toString());
  }
}
