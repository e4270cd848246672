/*
 * Presenter for the pattern screen that wraps PatternLockSession storage and sends result
 * broadcasts. attachView and detachView set and clear the held view reference; the other methods
 * take a Context on every call and keep no state of their own.
 */
package com.alibaba.emas.xcomponent.patternlock;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

final class PatternLockPresenter implements RePresenter<PatternView> {

    private PatternView view;
    @Override
    public void attachView(PatternView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    boolean isPatternSet(Context context) {
        return PatternLockSession.isPatternSet(context);
    }

    void setErrorCount(Context context, int error) {
        PatternLockSession.setErrorCount(context, error);
    }

    /**
     * 保存密码
     * @param context
     * @param password
     */
    void savePassword(Context context, String password) {
        // Zeroing the count here means a freshly set pattern starts with no recorded wrong
        // entries.
        PatternLockSession.savePassword(context, password);
        // 保存密码后将错误次数置为0
        PatternLockSession.setErrorCount(context, 0);
    }

    /**
     * 检验密码
     * @param context
     * @param password
     * @return
     */
    boolean checkPassword(Context context, String password) {
        // A null entry fails here, before reaching the session, which calls methods on it.
        if (password == null) {
            return false;
        }
        return PatternLockSession.checkPassword(context, password);
    }

    /**
     * 密码错误次数++
     * @param context
     * @return
     */
    int incrementErrorCount(Context context) {
        // Reads, adds one, writes back and returns the new value; e.g. a stored 4 becomes 5. The
        // write uses apply, so it is visible in memory at once and reaches disk later.
        int num = PatternLockSession.getErrorCount(context);
        num++;
        PatternLockSession.setErrorCount(context, num);
        return num;
    }

    boolean isShowLocusLine(Context context) {
        return PatternLockSession.isShowLocusLine(context);
    }

    void sendActionBroadcast(Context context, int code) {
        Intent intent = new Intent(PatternLockAction.ACTION);
        intent.putExtra(PatternLockAction.KEY, code);
        // Sent through LocalBroadcastManager, so only receivers registered with it in this process
        // get the code.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
