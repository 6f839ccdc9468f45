/*
 * Holds one request's parameters as 48 public final fields in a safe-parcel value object, built
 * along three paths that all end in the package-private constructor. The public all-values
 * constructor fixes the version code at 22. The holder constructor takes a filled nested a plus
 * receivedTime and three strings, and passes the holder's three future fields through vf.a first.
 * The rc creator passes on the version code read from the parcel. Writing is delegated to rc.a, so
 * the id beside each field is defined there and must match rc's reader.
 */
package com.google.android.gms.b;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@qv
public final class rb
        extends com.google.android.gms.common.internal.safeparcel.a
{
    /**
     * The rc instance rebuilds objects through the package-private constructor and keeps whatever
     * version code the parcel held, instead of forcing 22.
     */
    public static final Parcelable.Creator<rb> CREATOR = new rc();
    /**
     * This is 22 on both public paths, and 0 when built from a parcel that lacks id 1.
     */
    public final int a; // 1
    public final long u; // 25
    public final Bundle b; // 2
    /**
     * On the holder path this receives the holder's k, so it is 3 when a non-empty keyword list
     * was given and 0 otherwise.
     */
    public final int m; // 13
    public final List<String> n; // 14
    public final boolean p; // 16
    public final int q; // 18
    public final int r; // 19
    public final String t; // 21
    public final String v; // 26
    public final lr y; // 29
    /**
     * This is never null after construction: null becomes the shared empty list, and any other
     * list is wrapped read-only while still backed by the caller's list.
     */
    public final List<String> z; // 30
    public final long A; // 31
    public final String C; // 33
    public final boolean J; // 40
    public final String I; // 39
    public final boolean L; // 42
    public final int M; // 43
    public final ju P; // 46
    public final String S; // 49
    public final boolean V; // 52
    public final it c; // 3
    public final ix d; // 4
    public final String e; // 5
    public final ApplicationInfo f; // 6
    public final PackageInfo g; // 7
    public final String h; // 8
    public final String i; // 9
    public final String j; // 10
    /**
     * This is normalized like z, whereas n keeps its argument as is and may be null.
     */
    public final List<String> w; // 27
    public final String x; // 28
    /**
     * On the holder path this is null whenever the holder's y future is null.
     */
    public final ri B; // 32
    public final float D; // 34
    public final int E; // 35
    public final int F; // 36
    public final boolean G; // 37
    public final boolean H; // 38
    public final String O; // 45
    public final boolean Q; // 47
    public final String T; // 50
    public final vb k; // 11
    public final Bundle l; // 12
    public final Bundle o; // 15
    public final float s; // 20
    public final Bundle N; // 44
    public final Bundle R; // 48
    public final String U; // 51
    public final String K; // 41

    /**
     * Assigns every argument straight to its field, except the two list arguments normalized
     * below. Its parameter order matches rc's reader. It differs from the public constructor by
     * placing neighboringContentUrls after location.
     */
    rb(int versionCode, Bundle extras, it adSize, ix adSlot, String adUnitId,
                    ApplicationInfo applicationInfo, PackageInfo packageInfo, String contentUrl, String pageUrl,
                    String userAgent, vb mediationConfig, Bundle customTargeting, int deviceType,
                    List<String> keywords, Bundle publisherExtras, boolean explicitTestRequest, int requestedAdCount,
                    int timeoutSeconds, float screenDensity, String sessionId, long timestamp, String adTag,
                    List<String> categoryExclusions, String bidId, lr location,
                    List<String> neighboringContentUrls, long receivedTime, ri adSizeData,
                    String domainName, float viewabilityRatio, boolean manualImpressions, int viewportWidth,
                    int viewportHeight, boolean useHttps, boolean debugEnabled, String userIdentity,
                    String language, boolean spotlightDetected, int connectivity, Bundle networkExtras,
                    String mediaVersion, ju videoInfo, boolean tryMode, Bundle debugExtras,
                    String formatSpec, String publisherUrl, String trackingId, boolean isNative)
    {
        this.a = versionCode;
        this.b = extras;
        this.c = adSize;
        this.d = adSlot;
        this.e = adUnitId;
        this.f = applicationInfo;
        this.g = packageInfo;
        this.h = contentUrl;
        this.i = pageUrl;
        this.j = userAgent;
        this.k = mediationConfig;
        this.l = customTargeting;
        this.m = deviceType;
        this.n = keywords;
        // Normalizing here means every reader, and the writer in rc, sees a list for z even when
        // the parcel lacked id 30.
        if(neighboringContentUrls == null)
        {
            this.z = Collections.emptyList();
        }
        else
        {
            this.z = Collections.unmodifiableList(neighboringContentUrls);
        }
        this.o = publisherExtras;
        this.p = explicitTestRequest;
        this.q = requestedAdCount;
        this.r = timeoutSeconds;
        this.s = screenDensity;
        this.t = sessionId;
        this.u = timestamp;
        this.v = adTag;
        // Category exclusions in w get the same treatment, so a parcel without id 27 still yields
        // an empty list.
        if(categoryExclusions == null)
        {
            this.w = Collections.emptyList();
        }
        else
        {
            this.w = Collections.unmodifiableList(categoryExclusions);
        }
        this.x = bidId;
        this.y = location;
        this.A = receivedTime;
        this.B = adSizeData;
        this.C = domainName;
        this.D = viewabilityRatio;
        this.J = manualImpressions;
        this.E = viewportWidth;
        this.F = viewportHeight;
        this.G = useHttps;
        this.H = debugEnabled;
        this.I = userIdentity;
        this.K = language;
        this.L = spotlightDetected;
        this.M = connectivity;
        this.N = networkExtras;
        this.O = mediaVersion;
        this.P = videoInfo;
        this.Q = tryMode;
        this.R = debugExtras;
        this.S = formatSpec;
        this.T = publisherUrl;
        this.U = trackingId;
        this.V = isNative;
    }

    /**
     * Fixes the version code at 22 and reorders the arguments for the package-private constructor:
     * neighboringContentUrls moves from right after keywords to right after location.
     */
    public rb(Bundle extras, it adSize, ix adSlot, String adUnitId,
                           ApplicationInfo applicationInfo, PackageInfo packageInfo, String contentUrl,
                           String pageUrl, String userAgent, vb mediationConfig,
                           Bundle customTargeting, int deviceType, List<String> keywords,
                           List<String> neighboringContentUrls, Bundle publisherExtras,
                           boolean explicitTestRequest, int requestedAdCount, int timeoutSeconds,
                           float screenDensity, String sessionId, long timestamp, String adTag,
                           List<String> categoryExclusions, String bidId, lr location,
                           long receivedTime, ri adSizeData, String domainName,
                           float viewabilityRatio, boolean manualImpressions, int viewportWidth,
                           int viewportHeight, boolean useHttps, boolean debugEnabled,
                           String userIdentity, String language, boolean spotlightDetected,
                           int connectivity, Bundle networkExtras, String mediaVersion,
                           ju videoInfo, boolean tryMode, Bundle debugExtras,
                           String formatSpec, String publisherUrl, String trackingId,
                           boolean isNative)
    {
        this(22, extras, adSize, adSlot, adUnitId, applicationInfo, packageInfo, contentUrl,
                pageUrl, userAgent, mediationConfig, customTargeting, deviceType, keywords,
                publisherExtras, explicitTestRequest, requestedAdCount, timeoutSeconds, screenDensity,
                sessionId, timestamp, adTag, categoryExclusions, bidId, location, neighboringContentUrls,
                receivedTime, adSizeData, domainName, viewabilityRatio, manualImpressions, viewportWidth,
                viewportHeight, useHttps, debugEnabled, userIdentity, language, spotlightDetected,
                connectivity, networkExtras, mediaVersion, videoInfo, tryMode, debugExtras, formatSpec,
                publisherUrl, trackingId, isNative);
    }

    /**
     * Most holder fields go in by position, while receivedTime, formatSpec, publisherUrl and
     * trackingId come from the caller, and the Q, y and G futures are passed to vf.a before use.
     * Trace the positions when editing: Q's result becomes h, holder g becomes i, holder h becomes
     * j, holder j becomes k, holder i becomes l, holder k becomes m, holder m becomes z, and
     * holder P becomes V.
     */
    public rb(a builder, long receivedTime, String formatSpec, String publisherUrl, String trackingId)
    {
        // Q and G always go to vf.a, with "" as the second argument and 2 and 1 seconds
        // respectively. y goes to vf.a, with null and 6 seconds, only when it is non-null, so a
        // missing y future gives a null B without any call.
        this(builder.a, builder.b, builder.c, builder.d, builder.e,
                builder.f, vf.a(builder.Q, "", 2, TimeUnit.SECONDS),
                builder.g, builder.h, builder.j, builder.i,
                builder.k, builder.l, builder.m,
                builder.n, builder.o, builder.p,
                builder.q, builder.r, builder.s, builder.t,
                builder.u, builder.v, builder.w, builder.x, receivedTime,
                builder.y != null ? vf.a(builder.y, null, 6, TimeUnit.SECONDS) : null,
                builder.z, builder.A, builder.B, builder.C,
                builder.D, builder.E, builder.F,
                vf.a(builder.G, "", 1, TimeUnit.SECONDS),
                builder.H, builder.I, builder.J, builder.K,
                builder.L, builder.M, builder.N, builder.O, formatSpec,
                publisherUrl, trackingId, builder.P);
    }

    /**
     * Hands the whole object and the flags to the static writer in rc, which passes flags only to
     * the writes of nested parcelable fields.
     */
    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        rc.a(this, out, flags);
    }

    /**
     * Collects request values for the rb(a, ...) constructor, three of them still pending as
     * futures (Q, G, y); it stores them but never parcels them.
     */
    @qv
    public static final class a
    {
        public final String g;
        public final String h;
        public final List<String> l;
        /**
         * Derived value: 3 when a non-empty keyword list was given, else 0; it ends up in rb.m.
         */
        public final int k;
        /**
         * Feeds rb.z, where the null left by the empty-keyword case turns into an empty list.
         */
        public final List<String> m;
        public final boolean o;
        public final int p;
        public final float r;
        public final boolean B;
        public final boolean E;
        public final boolean F;
        public final boolean I;
        public final boolean N;
        public final int C;
        public final int D;
        public final int J;
        public final long t;
        public final int q;
        public final String s;
        public final vb j;
        public final String u;
        public final List<String> v;
        public final String w;
        public final float A;
        public final Bundle a;
        public final String H;
        public final String z;
        public final boolean P;
        public final String L;
        public final it b;
        public final ix c;
        public final Bundle i;
        public final Bundle n;
        public final lr x;
        public final ju M;
        public final String d;
        public final ApplicationInfo e;
        public final PackageInfo f;
        public final Bundle K;
        public final Bundle O;
        /**
         * The vf.a result for this future fills rb.h; rb.U instead comes from the separate
         * trackingId argument of the builder constructor.
         */
        public final Future<String> Q;
        /**
         * The vf.a result for this future fills rb.I.
         */
        public final Future<String> G;
        /**
         * This may be null, in which case rb.B is null.
         */
        public final Future<ri> y;



        /**
         * Stores each argument by reference, with no copying and no null checks. The exceptions
         * are keywords and neighboringContentUrls, which are kept only together, and k, which is
         * derived from them.
         */
        public a(Bundle extras, it adSize, ix adSlot, String adUnitId,
                       ApplicationInfo applicationInfo, PackageInfo packageInfo, String contentUrl,
                       String pageUrl, vb mediationConfig, Bundle customTargeting,
                       List<String> keywords, List<String> neighboringContentUrls,
                       Bundle networkExtrasBundle, boolean explicitTestRequest, int requestedAdCount,
                       int timeoutSeconds, float screenDensity, String sessionId, long timestamp,
                       String adTag, List<String> categoryExclusions, String bidId,
                       lr locationParcel, Future<ri> adResponseFuture,
                       String domainName, float viewabilityRatio, boolean manualImpressions,
                       int viewportWidth, int viewportHeight, boolean useHttps, boolean debugEnabled,
                       Future<String> userIdentityFuture, String language, boolean spotlightDetected,
                       int connectivity, Bundle networkExtras, String mediaVersion,
                       ju videoInfo, boolean tryMode, Bundle debugExtras,
                       boolean isNative, Future<String> trackingIdFuture)
        {
            this.a = extras;
            this.b = adSize;
            this.c = adSlot;
            this.d = adUnitId;
            this.e = applicationInfo;
            this.f = packageInfo;
            this.g = contentUrl;
            this.h = pageUrl;
            this.j = mediationConfig;
            this.i = customTargeting;
            // Both lists are only kept when the keyword list is non-empty
            if(keywords != null && keywords.size() > 0)
            {
                // For example, keywords ["x"] gives k 3.
                this.k = 3;
                this.l = keywords;
                this.m = neighboringContentUrls;

            }
            else
            {
                // Null or an empty keyword list gives k 0 and discards any neighboring URLs passed
                // in.
                this.k = 0;
                this.l = null;
                this.m = null;
            }
            this.n = networkExtrasBundle;
            this.o = explicitTestRequest;
            this.p = requestedAdCount;
            this.q = timeoutSeconds;
            this.r = screenDensity;
            this.s = sessionId;
            this.t = timestamp;
            this.u = adTag;
            this.v = categoryExclusions;
            this.w = bidId;
            this.x = locationParcel;
            this.y = adResponseFuture;
            this.z = domainName;
            this.A = viewabilityRatio;
            this.B = manualImpressions;
            this.C = viewportWidth;
            this.D = viewportHeight;
            this.E = useHttps;
            this.F = debugEnabled;
            this.G = userIdentityFuture;
            this.H = language;
            this.I = spotlightDetected;
            this.J = connectivity;
            this.K = networkExtras;
            this.L = mediaVersion;
            this.M = videoInfo;
            this.N = tryMode;
            this.O = debugExtras;
            this.P = isNative;
            this.Q = trackingIdFuture;
        }
    }
}
