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
    public static UpdateSignalsRequest.Builder newUpdateSignalsRequestBuilder(
            Uri uri
 ) {
        // The Uri goes to the platform builder as given; nothing here checks it.
        return new UpdateSignalsRequest.Builder(
                uri
 );
    }

    public static GetTopicsRequest.Builder newGetTopicsRequestBuilder(
            
    ) {
        return new GetTopicsRequest.Builder();
    }

/**
     * Creates a TriggerContentUri
*/
    public static JobInfo.TriggerContentUri newTriggerContentUri(


            Uri uri, int flags) {
        // The flags go to the platform constructor as given; nothing here checks them.
        return new JobInfo.TriggerContentUri(
                uri,
                flags
        );
    }

    
/**
 * Each call returns a new builder; nothing is cached or shared.
 */
public static TracingConfig.Builder newTracingConfigBuilder( ) {
        return new TracingConfig.Builder();
    }

    /* Intentionally empty. */
public static void noOp() { }

    
/**
 * Forwards all six arguments unchanged and in the same order to the View method, so callers keep
 * whatever argument order that method expects.
 */
public static void saveRecyclerViewAttributeData(final RecyclerView recyclerView,


            final Context context, final int[] attrs, final AttributeSet attrSet,
            final TypedArray attributes, final int defaultStyle, final int defaultStyleRes) {
        recyclerView.saveAttributeDataForStyleable(context, attrs, attrSet, attributes,
                defaultStyle, defaultStyleRes);
    }


    
/**
 * Same forwarding as for RecyclerView, applied to a ViewPager2.
 */
public static void saveViewPagerAttributeData(final ViewPager2 viewPager,


            final Context context, final int[] attrs, final AttributeSet attrSet,
            final TypedArray attributes, final int defaultStyle, final int defaultStyleRes) {
        viewPager.saveAttributeDataForStyleable(context, attrs, attrSet, attributes,
                defaultStyle, defaultStyleRes);
    }

    /* Intentionally empty. */
public static void noOpAlt() { }
}
