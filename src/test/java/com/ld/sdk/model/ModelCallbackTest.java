/*
 * Checks the callback classes that hand raw API results to a caller's callback. Results from a
 * worker thread reach the caller only once the main looper runs. A result of the wrong type throws
 * ClassCastException at once, before anything is posted. UploadAuthCallback answers on the calling
 * thread, and a null target is dropped quietly. The shared got list records each delivered value
 * in arrival order, so a whole run can be compared with one expected list.
 */
package com.ld.sdk.model;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ld.sdk.core.LDUser;
import com.ld.sdk.core.bean.*;
import com.ld.sdk.internal.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelCallbackTest {
    private final List<Object> got = new ArrayList<>();
    /**
     * The callback appends the result, then the error, so the arrival order can be compared pair
     * by pair.
     */
    private final LDQueryCallback rec = (LDQueryCallback<Object>) (r, e) -> { got.add(r); got.add(e); };
    private final LDException err = new LDException("x");

    private LDApiCallback[] apis() {
        return new LDApiCallback[] {new ClaimGiftBagCallback(rec), new ConfigCallback(rec),
                new CreateOrderCallback(rec), new NoticeCallback(rec), new PcBindUserCallback(rec),
                new PayUrlQueryCallback(rec), new UserCallback(rec), new UserRefreshCallback(rec),
                new WalletCallback(rec)};
    }

    @Test
    public void resultsReachCallbacksOnlyWhenMainLooperRuns() throws Exception {
        LDApiCallback[] apis = apis();
        // Results line up by index with apis(). UserRefreshCallback is given null.
        Object[] results = {new ClaimGiftBagInfo(), new ConfigBean(), new CreateOrderBean(), new NoticeInfo(),
                new LDPcBindUserInfo(), new PayUrlBean(),
                new LDUser("u", "t", null, null, null, null, null, null, false, false, "", "", "", "", "", 0),
                null, new UserWalletResponseBean()};
        LDCallback<Boolean> pair = (r, e) -> { got.add(r); got.add(e); };
        Function1<LDException, Unit> fn = e -> { got.add(e); return Unit.INSTANCE; };
        // The two adapters forward both the boolean and the error unchanged, so each call adds two
        // entries.
        LDApiOkCallback<?>[] oks = {new BoolCallbackAdapter(pair), new StatusCallbackAdapter(pair)};
        // The function callbacks invoke fn with null after done(true) and with the error after
        // done(false). Two calls per callback therefore add null, then err.
        LDApiOkCallback<?>[] fns = {new BoolFunctionCallback(fn), new ErrorFunctionCallback(fn),
                new ExceptionFunctionCallback(fn), new FailureFunctionCallback(fn), new NullableErrorFunctionCallback(fn)};
        List<Object> want = new ArrayList<>();
        // The calls come from a separate thread, so each callback has to post to the main looper.
        // The join ensures every post is queued before the checks run.
        Thread worker = new Thread(() -> {
            for (int i = 0; i < apis.length; i++) {
                apis[i].done(results[i], err);
                want.addAll(Arrays.asList(results[i], err));
            }
            for (LDApiOkCallback<?> c : oks) {
                c.done(true, err);
                c.done(false, err);
                want.addAll(Arrays.asList(true, err, false, err));
            }
            for (LDApiOkCallback<?> c : fns) {
                c.done(true, err);
                c.done(false, err);
                want.addAll(Arrays.asList(null, err));
            }
        });
        worker.start();
        worker.join();
        // Nothing runs inline, so nothing arrives until the main looper is idled.
        assertTrue(got.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(want, got);
    }

    @Test
    public void wrongTypeThrowsBeforePosting() {
        List<LDApiCallback> all = new ArrayList<>(Arrays.asList(apis()));
        all.add(new UploadAuthCallback(rec));
        for (LDApiCallback c : all) {
            try {
                // The string is not the result type each callback expects. The cast fails before
                // posting, and the idle below confirms that nothing was queued.
                c.done("wrong", null);
                fail(c.getClass().getSimpleName());
            } catch (ClassCastException expected) {
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(got.isEmpty());
    }

    @Test
    public void uploadAuthAnswersAtOnceAndNullCallbacksDrop() {
        LDUploadAuth auth = new LDUploadAuth();
        // Delivery happens synchronously, without idling the looper.
        new UploadAuthCallback(rec).done(auth, err);
        assertEquals(Arrays.asList(auth, err), got);
        // Callbacks with a null target neither throw nor add anything, so got keeps only the first
        // pair.
        new UploadAuthCallback(null).done(auth, err);
        new BoolCallbackAdapter(null).done(true, err);
        new StatusCallbackAdapter(null).done(false, err);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, got.size());
    }
}
