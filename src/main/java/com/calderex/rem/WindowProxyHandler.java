/*
 * InvocationHandler for a dynamic proxy around a Window.Callback. Every method call goes on to the
 * wrapped callback by reflection. Before that, a key-down of 1 to 9 is offered to Qk.run with its
 * digit, and when that returns true the key is consumed.
 */
package com.calderex.rem;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.Window;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

// Wraps a screen's window callback: keys 1-9 run their quick action first, everything else passes on.
public class WindowProxyHandler implements InvocationHandler {
    Activity activity;
    Window.Callback callback;
    public WindowProxyHandler(Activity activity, Window.Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getName().equals("dispatchKeyEvent")) {
            KeyEvent e = (KeyEvent) args[0];
            int k = e.getKeyCode();
            // The digit is the keycode less KEYCODE_0, so KEYCODE_5 gives 5. Only ACTION_DOWN is
            // checked, so the matching key-up still reaches the wrapped callback.
            if (e.getAction() == KeyEvent.ACTION_DOWN && k >= KeyEvent.KEYCODE_1 && k <= KeyEvent.KEYCODE_9
                    && Qk.run(activity, k - KeyEvent.KEYCODE_0)) return true;
        }
        try {
            return method.invoke(callback, args);
        } catch (InvocationTargetException x) {
            // Unwraps reflection's wrapper so the caller sees the exception the callback itself
            // threw.
            throw x.getCause();
        }
    }
}
