/*
 * Shows a horizontal Android ProgressBar as a Weex component with indeterminate, progress and
 * color properties. setProperty handles all three keys itself and reapplies the stored colour
 * after each one. The colour filter sits only on the drawable of the bar's current mode, so it has
 * to be set again whenever the mode may have changed.
 */
package com.melmeno.weex.progressbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ProgressBar;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.utils.WXResourceUtils;
import com.taobao.weex.utils.WXUtils;

public class WXProgressBarComponent extends WXComponent<ProgressBar> {

  private static final String ATTR_INDETERMINATE = "indeterminate";
  private static final String ATTR_PROGRESS = "progress";

  /**
   * Blue until a color property arrives; blue is also the fallback passed to getColor.
   */
  private int mColor = Color.BLUE;

  public WXProgressBarComponent(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
    super(instance, parent, type, basicComponentData);
  }

  public WXProgressBarComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
    super(instance, parent, basicComponentData);
  }

  @Override
  protected ProgressBar initComponentHostView(Context context) {
    // progressBarStyleHorizontal gives a bar with a determinate progress drawable instead of the
    // default spinner.
    return new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
  }

  @Override
  protected boolean setProperty(String key, Object param) {
    if (ATTR_INDETERMINATE.equals(key)) {
      boolean indeterminate = WXUtils.getBoolean(param, false);

      // The colour is applied after the mode changes, so it tints the drawable of the new mode.
      setIndeterminate(indeterminate);
      setProgressForegroundColor(mColor);

      return true;
    } else if (ATTR_PROGRESS.equals(key)) {

      // setProgress also leaves indeterminate mode, so the colour on the next line lands on the
      // progress drawable.
      setProgress(WXUtils.getFloat(param, 0f));
      setProgressForegroundColor(mColor);

      return true;
    } else if ("color".equals(key)) {

      mColor = WXResourceUtils.getColor(WXUtils.getString(param, null), Color.BLUE);
      setProgressForegroundColor(mColor);

      return true;
    }

    return super.setProperty(key, param);
  }

  /**
   * SRC_IN keeps the drawable's shape and alpha and replaces its colour; only the drawable of the
   * current mode is tinted.
   */
  private void setProgressForegroundColor(int color) {
    if (getHostView() == null) {
      return;
    }

    Drawable drawable;
    if (getHostView().isIndeterminate()) {
      drawable = getHostView().getIndeterminateDrawable();
    } else {
      drawable = getHostView().getProgressDrawable();
    }

    if (drawable == null) {
      return;
    }

    drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
  }

  @WXComponentProp(name = ATTR_INDETERMINATE)
  public void setIndeterminate(boolean indeterminate) {
    if (getHostView() != null) {
      getHostView().setIndeterminate(indeterminate);
    }
  }

  @WXComponentProp(name = ATTR_PROGRESS)
  public void setProgress(double progress) {
    if (getHostView() != null) {
      // Clamped to 0..1, then scaled and truncated: 0.456 becomes 45, -0.2 becomes 0 and 1.7
      // becomes 100.
      progress = Math.min(1d, Math.max(0d, progress));
      // Any progress value switches the bar to determinate mode.
      getHostView().setIndeterminate(false);
      getHostView().setProgress((int) (progress * 100));
    }
  }
}
