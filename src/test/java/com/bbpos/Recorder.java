package com.bbpos;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** A listener that writes down each call as its name and arguments, for the SDK's tests. */
public final class Recorder {
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    public <T> T listener(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> calls.add(method.getName() + (args == null ? "" : Arrays.deepToString(args)))));
    }

    /** Runs the main looper until a call starting with the given text has come, and takes it. */
    public String await(String start) throws InterruptedException {
        for (int i = 0; i < 800; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (calls) {
                for (String call : calls) {
                    if (call.startsWith(start)) {
                        calls.remove(call);
                        return call;
                    }
                }
            }
            Thread.sleep(10);
        }
        fail("no " + start + " in " + calls);
        return null;
    }
}
