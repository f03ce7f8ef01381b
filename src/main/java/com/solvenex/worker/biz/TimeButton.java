/*
 * A button that counts down after a click, relabeling itself each second and staying disabled
 * until time runs out. A Timer task posts an empty message per tick to a Handler, which shows the
 * seconds left, subtracts 1000 ms and resets the button once the value goes negative. The host
 * must call onDestroy and onCreate from its matching lifecycle methods so that the remaining time
 * survives recreation through TimeApp.map.
 */
package com.solvenex.worker.biz;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solvenex.worker.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 獲取驗證碼倒計時按鈕
 *
 */
public class TimeButton extends Button implements View.OnClickListener {


    /**
     * Countdown length in milliseconds; each initTimer copies it into time, so setLenght affects
     * only later starts.
     */
    private long lenght = 60 * 1000L;// 默认60s
    private String textafter1 = "倒计时";
    private String textafter2 = "秒";
    private String textbefore = "获取验证码";


    /**
     * Map keys under which onDestroy saves the remaining time and the moment it was saved.
     */
    private final String TIME = "time";
    private final String CTIME = "ctime";

    private OnClickListener mOnclickListener;
    private Timer t;
    private TimerTask tt;
    private long time;
    private MyonButtonClick onButtonClick;

    Map<String, Long> map = new HashMap<String, Long>();


    public TimeButton(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    /**
     * The Handler takes the looper of the thread that constructs the button, so ticks from the
     * Timer's background thread update the view on that thread.
     */
    @SuppressLint("HandlerLeak")
    Handler han = new Handler() {
        @Override
        @TargetApi(16)
        public void handleMessage(Message msg) {


            TimeButton.this.setText(textafter1 + time / 1000 + textafter2);
            // With 60000 ms the label runs from 60 to 0 over 61 ticks; after the 0 tick, time is
            // -1000 and the button resets.
            time -= 1000;
            if (time < 0) {
                TimeButton.this.setEnabled(true);
                TimeButton.this.setBackground(TimeButton.this.getResources().getDrawable(R.drawable.rec_bac));
                TimeButton.this.setText(textbefore);
                clearTimer();
            } else {
                TimeButton.this.setEnabled(false);
                TimeButton.this.setBackground(TimeButton.this.getResources().getDrawable(R.drawable.rec_bac));
            }
        }
    };

    /**
     * Builds a new Timer and task without scheduling them: onCreate schedules them itself, while
     * onClick passes both to MyonButtonClick.
     */
    private void initTimer() {
        time = lenght;
        t = new Timer();
        tt = new TimerTask() {

            @Override
            public void run() {
                han.sendEmptyMessage(1);
            }
        };
    }

    private void clearTimer() {
        if (tt != null) {
            tt.cancel();
            tt = null;
        }
        if (t != null) {
            t.cancel();
        }
        t = null;
    }

    /**
     * The constructors register the button itself, which goes to the framework; any other listener
     * is only stored, and onClick runs it first.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        if (l instanceof TimeButton) {
            super.setOnClickListener(l);
        } else {
            this.mOnclickListener = l;
        }
    }

    @Override
    public void onClick(View v) {
        if (mOnclickListener != null) {
            mOnclickListener.onClick(v);
        }
        initTimer();
        Log.i("jiekou====  ", "接口回调");
        // There is no null check on onButtonClick, so setOnMyButton must be called before the
        // first click.
        onButtonClick.btnClick(TimeButton.this, time, textafter1, textafter2, t, tt);
    }


    /**
     * 和activity的onDestroy()方法同步
     */
    public void onDestroy() {
        // Saves the remaining time with the current wall-clock time, so that onCreate can subtract
        // the time spent away.
        if (TimeApp.map == null) {
            TimeApp.map = new HashMap<String, Long>();
        }
        TimeApp.map.put(TIME, time);
        TimeApp.map.put(CTIME, System.currentTimeMillis());
        clearTimer();
    }

    /**
     * 和activity的onCreate()方法同步
     */
    public void onCreate(Bundle bundle) {
        if (TimeApp.map != null && TimeApp.map.size() > 0) {
            // For example, saving 30000 at T and recreating at T+10000 gives -20000, so 20000 ms
            // remain; a positive result means the countdown already ended, and nothing restarts.
            long time = System.currentTimeMillis() - TimeApp.map.get(CTIME) - TimeApp.map.get(TIME);
            // Cleared in both cases, so the same saved state is never restored twice.
            TimeApp.map.clear();
            if (time <= 0) {
                initTimer();
                this.time = Math.abs(time);
                t.schedule(tt, 0, 1000);
                setText(textafter1 + this.time / 1000 + textafter2);
                setEnabled(false);
            }
        }
    }

    public TimeButton setTextAfter(String text1, String text2) {
        this.textafter1 = text1;
        this.textafter2 = text2;
        return this;
    }

    public TimeButton setTextBefore(String text0) {
        this.textbefore = text0;
        this.setText(textbefore);
        return this;
    }

    /**
     * 设置到计时长度
     *
     * @param lenght 时间 默认毫秒
     */
    public TimeButton setLenght(long lenght) {
        this.lenght = lenght;
        return this;
    }


    public void setOnMyButton(MyonButtonClick listener) {
        onButtonClick = listener;

    }

    public interface MyonButtonClick {
        void btnClick(TextView button, long time, String textafter1,
                      String textafter2, Timer t, TimerTask tt);
    }


}
