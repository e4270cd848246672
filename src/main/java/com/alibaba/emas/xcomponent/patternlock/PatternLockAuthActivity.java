/*
 * Pattern lock screen that sets, verifies or changes the stored pattern. onCreate wires the views,
 * attaches a PatternLockPresenter and reads the mode and force flag from the intent, fitting the
 * mode to whether a pattern is stored. Each finished gesture reaches onComplete, which advances
 * per mode. Every outcome is broadcast through the presenter before the screen finishes, and the
 * wrong-entry count lives in preferences, so it carries over between screens.
 */
package com.alibaba.emas.xcomponent.patternlock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 手势密码设置、验证、修改页面
 */
public class PatternLockAuthActivity extends FragmentActivity implements PatternView, PatternLockView.OnCompleteListener {

    /**
     * Extra keys read in initFromIntent; PatternLock writes its extras under these same constants,
     * so both sides stay in step.
     */
    public final static String KEY_FORCE = "hasfkj34h";
    public final static String KEY_AUTH_TYPE = "347yfsidjf";
    private int step = 0;// 设置手势密码时已完成的输入次数，需输入两次
    /**
     * First entry while setting, held until the second entry matches; cleared on a mismatch and in
     * onDestroy.
     */
    private String savedPassword;
    private PatternLockPresenter presenter;

    /**
     * Taken from the intent; in setting and verify modes, true hides the close button, and in
     * verify mode it also blocks the back key.
     */
    private boolean force;
    private int authType;
    private TextView errorToast;
    private PatternLockView patternView;
    private ImageView closeButton;
    private TextView forgotPasswordView;

    private TextView toastInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locus_pattern);

        // 关闭或取消
        closeButton = findViewById(R.id.close);
        // 顶部提示
        toastInfo = findViewById(R.id.toastInfo);
        // 错误提示
        errorToast = findViewById(R.id.errorToast);
        // 忘记密码按钮
        forgotPasswordView = findViewById(R.id.forgotPasswd);
        // Forgot-password reports failure and closes. The code comes from authType at click time,
        // so a change that has already moved into setting still reports CHANGE_FAIL.
        forgotPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 通知验证或修改失败并关闭
                presenter.sendActionBroadcast(PatternLockAuthActivity.this, authType == PatternAuthType.AUTH_IDENTIFY ? PatternLockAction.CODE_AUTH_FAIL : PatternLockAction.CODE_CHANGE_FAIL);
                finishWithResult(false);
            }
        });

        // The presenter must exist before initFromIntent, which calls presenter.isPatternSet; the
        // view lookups above must also come first, since it sets their visibility and listeners.
        presenter = new PatternLockPresenter();
        presenter.attachView(this);

        // 读取界面类型，做参数配置
        initFromIntent(getIntent());

        // 设置手势密码普通配置
        patternView = findViewById(R.id.locusPatternView);
        patternView.setOnCompleteListener(this)
                .enableTouch(true)
                .setPatternLineAlpha(127)
                .showLocusLine(presenter.isShowLocusLine(this));
    }

    private void initFromIntent(Intent intent) {
        // A missing mode extra defaults to verify, and a missing force flag defaults to false.
        authType = intent.getIntExtra(KEY_AUTH_TYPE, PatternAuthType.AUTH_IDENTIFY);
        force = intent.getBooleanExtra(KEY_FORCE, false);
        // The mode is fitted to the stored state: setting over an existing pattern becomes change,
        // and verify with nothing stored becomes setting. For example, auth(context, true) on a
        // fresh install opens a forced setting screen with no close button.
        if (authType == PatternAuthType.AUTH_SETTING && presenter.isPatternSet(this)) {
            authType = PatternAuthType.AUTH_CHANGEAUTH;
        }
        if (authType == PatternAuthType.AUTH_IDENTIFY && !presenter.isPatternSet(this)) {
            authType = PatternAuthType.AUTH_SETTING;
        }

        // 根据配置做初始化界面操作
        switch (authType) {
            case PatternAuthType.AUTH_SETTING: {
                if (force) {
                    closeButton.setVisibility(View.GONE);
                } else {
                    closeButton.setVisibility(View.VISIBLE);
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            presenter.sendActionBroadcast(PatternLockAuthActivity.this, PatternLockAction.CODE_SET_FAIL);
                            finishWithResult(false);
                        }
                    });
                }

                toastInfo.setText(getString(R.string.patternlock_set_new_first));
                toastInfo.setVisibility(View.VISIBLE);

                forgotPasswordView.setVisibility(View.INVISIBLE);
                break;
            }
            case PatternAuthType.AUTH_IDENTIFY: {
                if (force) {
                    closeButton.setVisibility(View.GONE);
                } else {
                    closeButton.setVisibility(View.VISIBLE);
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            presenter.sendActionBroadcast(PatternLockAuthActivity.this, PatternLockAction.CODE_AUTH_FAIL);
                            finishWithResult(false);
                        }
                    });
                }

                toastInfo.setText(getString(R.string.patternlock_validate_default_hint));
                toastInfo.setVisibility(View.VISIBLE);

                forgotPasswordView.setVisibility(View.VISIBLE);
                break;
            }
            case PatternAuthType.AUTH_CHANGEAUTH: {
                // Change mode shows the close button whatever force says.
                closeButton.setVisibility(View.VISIBLE);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.sendActionBroadcast(PatternLockAuthActivity.this, PatternLockAction.CODE_CHANGE_FAIL);
                        finishWithResult(false);
                    }
                });

                toastInfo.setText(getString(R.string.patternlock_change_input_old));
                toastInfo.setVisibility(View.VISIBLE);

                forgotPasswordView.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    @Override
    public void onComplete(String password) {
        String info = null;
        String error = "";

        // Touch is off while an entry is handled; each branch that expects further input turns it
        // back on.
        patternView.enableTouch(false);
        switch (authType) {
            case PatternAuthType.AUTH_SETTING: {
                if (step == 0) {
                    // The entry string must hold at least 4 characters; e.g. a 3-character entry
                    // shows the too-short error, and step stays 0.
                    if (password.length() < 4) {
                        // 密码小于4位
                        error = getString(R.string.patternlock_set_too_short);
                        patternView.markError(800);
                    } else {
                        // 进行第二次
                        step++;
                        savedPassword = password;
                        info = getString(R.string.patternlock_set_new_second);
                    }
                    // The pad is cleared either way, so the next entry starts fresh.
                    patternView.clearPassword(0)
                            .enableTouch(true);
                } else {
                    // Second entry: a match saves the pattern, which also zeroes the stored error
                    // count, then broadcasts success and finishes. A mismatch drops the first
                    // entry and returns to step 0, so both entries must be made again.
                    if (password.equals(savedPassword)) {
                        // 成功
                        // 保存设置信息, 设置成功后将 error num 置为0
                        presenter.savePassword(this, password);
                        presenter.sendActionBroadcast(this, PatternLockAction.CODE_SET_SUCC);
                        finishWithResult(true);
                    } else {
                        // 重置
                        step = 0;
                        savedPassword = null;
                        patternView.markError(800).enableTouch(true);
                        error = getString(R.string.patternlock_set_not_match);
                    }
                }

                break;
            }
            case PatternAuthType.AUTH_CHANGEAUTH: {

                // Old pattern correct: the mode becomes setting with step still 0, so the next two
                // entries define the new pattern. From here the back key is blocked as in setting,
                // while the close button keeps sending CHANGE_FAIL.
                if (presenter.checkPassword(this, password)) {
                    // 输入正确的密码(旧密码正确)，转为设置新密码
                    patternView.clearPassword(800)
                            .enableTouch(true);
                    info = getString(R.string.patternlock_set_new_first);

                    authType = PatternAuthType.AUTH_SETTING;
                } else {
                    // 验证失败
                    patternView.markError(800).enableTouch(true);

                    // The count is read, raised and stored through the presenter; e.g. a stored 2
                    // becomes 3, and the message says 2 tries are left. At 5 the failure is
                    // broadcast and the screen closes through finishAuth, which leaves the stored
                    // count as it is.
                    int errorCount = presenter.incrementErrorCount(this);
                    if (errorCount < 5) {
                        // 提醒使用者密码输入错误
                        error = getString(R.string.patternlock_validate_fail_times, 5 - errorCount);
                    } else {
                        // 密码错误次数达到5次，通知修改失败并关闭页面
                        presenter.sendActionBroadcast(this, PatternLockAction.CODE_CHANGE_FAIL);
                        finishAuth();
                    }
                }
                break;
            }

            case PatternAuthType.AUTH_IDENTIFY: {
                // Success broadcasts AUTH_SUCC, and finishWithResult(true) resets the stored error
                // count to 0.
                if (presenter.checkPassword(this, password)) {
                    // 密码正确
                    patternView.enableTouch(false);
                    // 通知验证成功
                    presenter.sendActionBroadcast(this, PatternLockAction.CODE_AUTH_SUCC);
                    finishWithResult(true);
                } else {
                    // 验证失败
                    patternView.markError(800).enableTouch(true);

                    int errorCount = presenter.incrementErrorCount(this);
                    if (errorCount < 5) {
                        // 提醒使用者密码输入错误
                        error = getString(R.string.patternlock_validate_fail_times, 5 - errorCount);
                    } else {
                        // 密码错误次数达到5次，通知验证失败并关闭页面
                        presenter.sendActionBroadcast(this, PatternLockAction.CODE_AUTH_FAIL);
                        finishAuth();
                    }
                }
                break;
            }
        }

        // 设置组件的用户体验反馈
        if (TextUtils.isEmpty(info)) {
            toastInfo.setVisibility(View.INVISIBLE);
        } else {
            toastInfo.setText(info);
            toastInfo.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(error)) {
            errorToast.setVisibility(View.INVISIBLE);
        } else {
            errorToast.setText(error);
            errorToast.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in change mode, or in verify mode without force, reports failure and finishes. In
        // setting mode, forced or not, and in forced verify, the key is consumed by returning
        // true, so the screen stays.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (authType == PatternAuthType.AUTH_CHANGEAUTH || (!force && authType == PatternAuthType.AUTH_IDENTIFY)) {
                presenter.sendActionBroadcast(this, authType == PatternAuthType.AUTH_IDENTIFY ? PatternLockAction.CODE_AUTH_FAIL : PatternLockAction.CODE_CHANGE_FAIL);
                finishWithResult(false);
            } else {
                // 其他情况屏蔽返回键
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Detaching drops the presenter's reference to this screen; the unconfirmed first entry is
        // dropped as well.
        presenter.detachView();
        savedPassword = null;
    }

    /**
     * Closes without touching the stored error count; used when the wrong-entry limit is reached.
     */
    private void finishAuth() {
        finish();
    }

    /**
     * Only a successful result resets the stored error count to 0; a failure or cancel leaves it
     * unchanged.
     */
    private void finishWithResult(boolean auth) {
        if (auth) {
            presenter.setErrorCount(this, 0);
        }

        finish();
    }
}
