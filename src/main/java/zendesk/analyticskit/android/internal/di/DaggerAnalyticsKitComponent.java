/*
 * The AnalyticsKitComponent that Dagger's processor would generate, written out by hand: its
 * factory binds the context, settings and coroutine scope, and the component makes one
 * AnalyticsKit from them, once.
 */
package zendesk.analyticskit.android.internal.di;

import android.content.Context;

import kotlinx.coroutines.CoroutineScope;
import zendesk.analyticskit.android.AnalyticsKit;
import zendesk.analyticskit.android.model.AnalyticsSettings;

public final class DaggerAnalyticsKitComponent implements AnalyticsKitComponent {
    private final Context context;
    private final AnalyticsSettings analyticsSettings;
    private final CoroutineScope coroutineScope;
    /**
     * Built on the first analyticsKit call and then reused for the life of this component.
     */
    private AnalyticsKit analyticsKit;

    private DaggerAnalyticsKitComponent(Context context, AnalyticsSettings analyticsSettings, CoroutineScope coroutineScope) {
        this.context = context;
        this.analyticsSettings = analyticsSettings;
        this.coroutineScope = coroutineScope;
    }

    public static AnalyticsKitComponent.Factory factory() {
        // Each call gives a fresh factory, and every component it creates builds its own
        // AnalyticsKit.
        return new Factory();
    }

    @Override
    public synchronized AnalyticsKit analyticsKit() {
        if (analyticsKit == null) {
            analyticsKit = new AnalyticsKit(context, analyticsSettings, coroutineScope);
        }
        return analyticsKit;
    }

    private static final class Factory implements AnalyticsKitComponent.Factory {
        @Override
        public AnalyticsKitComponent create(Context context, AnalyticsSettings analyticsSettings, CoroutineScope coroutineScope) {
            // Any null binding is refused up front, so analyticsKit never builds with a missing
            // value.
            if (context == null || analyticsSettings == null || coroutineScope == null) {
                throw new NullPointerException("every bound instance is required");
            }
            return new DaggerAnalyticsKitComponent(context, analyticsSettings, coroutineScope);
        }
    }
}
