/*
 * Static helpers that either build a request or config object for ad services, job scheduling or
 * WebView tracing, or pass view attribute data to RecyclerView or ViewPager2; two methods do
 * nothing.
 */
package androidx.tracing;

import android.adservices.signals.UpdateSignalsRequest;
import android.adservices.topics.GetTopicsRequest;
import android.app.job.JobInfo;
import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.TracingConfig;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Outlined calls to newer platform APIs.
 */
public final class ApiModelHelper {

    /**
     * Creates an UpdateSignalsRequest builder
     */
    public static UpdateSignalsRequest.Builder newUpdateSignalsRequestBuilder(Uri uri) {
        return new UpdateSignalsRequest.Builder(uri);
    }

    /**
     * Each call returns a new builder with no fields set, so the caller fills in the whole
     * request.
     */
    public static GetTopicsRequest.Builder newGetTopicsRequestBuilder() {
        return new GetTopicsRequest.Builder();
    }

    /**
     * Creates a TriggerContentUri
     */
    public static JobInfo.TriggerContentUri newTriggerContentUri(Uri uri, int flags) {
        // The flags value reaches the constructor unchanged; nothing is checked here.
        return new JobInfo.TriggerContentUri(uri, flags);
    }

    public static TracingConfig.Builder newTracingConfigBuilder() {
        return new TracingConfig.Builder();
    }

    public static void noOp() { }

    /**
     * All six arguments go to the view in the same order; the TypedArray is neither read nor
     * recycled here, so the caller still owns it.
     */
    public static void saveRecyclerViewAttributeData(final RecyclerView recyclerView,
            final Context context, final int[] attrs, final AttributeSet attrSet,
            final TypedArray attributes, final int defaultStyle, final int defaultStyleRes) {
        recyclerView.saveAttributeDataForStyleable(context, attrs, attrSet, attributes,
                defaultStyle, defaultStyleRes);
    }

    /**
     * Same forwarding as the RecyclerView variant, applied to a ViewPager2.
     */
    public static void saveViewPagerAttributeData(final ViewPager2 viewPager,
            final Context context, final int[] attrs, final AttributeSet attrSet,
            final TypedArray attributes, final int defaultStyle, final int defaultStyleRes) {
        viewPager.saveAttributeDataForStyleable(context, attrs, attrSet, attributes,
                defaultStyle, defaultStyleRes);
    }

    /**
     * Like noOp, it has an empty body and no effect.
     */
    public static void noOpAlt() { }
}
