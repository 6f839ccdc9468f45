/*
 * Serializes rb objects to a Parcel as id-tagged fields, rebuilds them from one, and serves as
 * rb's Parcelable creator. The static a writes 48 fields under ids 1 to 52, skipping 17 and 22 to
 * 24. Those writes sit between an opening c.a(parcel) call and a closing c.a(parcel, offset) call
 * that takes the opener's return value. The instance a(Parcel) loops over tagged entries up to the
 * end given by b.b, dispatching each id into a local that starts as null, 0 or false. It then
 * calls rb's package-private constructor, and createFromParcel and newArray forward to the two a
 * overloads.
 */
package com.google.android.gms.b;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.b;
import com.google.android.gms.common.internal.safeparcel.c;

import java.util.ArrayList;

public class rc
        implements Parcelable.Creator<rb>
{
    /**
     * The id order here is only the write order, because the reader matches entries by id; a new
     * field therefore needs a fresh id on both sides, not a particular position.
     */
    static void a(rb adRequest, Parcel parcel, int flags)
    {
        // The value kept here must reach the final call at the end, so every field write has to
        // stay between these two calls.
        int parcelOffset = c.a(parcel);
        c.a(parcel, 1, adRequest.a);
        // Each non-primitive write passes false as its last argument. The parcelable-typed ones
        // (ids 3, 4, 6, 7, 11, 29, 32, 46) also pass flags along.
        c.a(parcel, 2, adRequest.b, false);
        c.a(parcel, 3, adRequest.c, flags, false);
        c.a(parcel, 4, adRequest.d, flags, false);
        c.a(parcel, 5, adRequest.e, false);
        c.a(parcel, 6, adRequest.f, flags, false);
        c.a(parcel, 7, adRequest.g, flags, false);
        c.a(parcel, 8, adRequest.h, false);
        c.a(parcel, 9, adRequest.i, false);
        c.a(parcel, 10, adRequest.j, false);
        c.a(parcel, 11, adRequest.k, flags, false);
        c.a(parcel, 12, adRequest.l, false);
        c.a(parcel, 13, adRequest.m);
        // Ids 14, 27 and 30 are string lists and use c.b rather than c.a; the reader pairs them
        // with b.s.
        c.b(parcel, 14, adRequest.n, false);
        c.a(parcel, 15, adRequest.o, false);
        c.a(parcel, 16, adRequest.p);
        // Id 17 is skipped, and after 21 the next id is 25. The reader has no case for 17 or 22 to
        // 24 either, so such entries would fall to its default branch.
        c.a(parcel, 18, adRequest.q);
        c.a(parcel, 19, adRequest.r);
        c.a(parcel, 20, adRequest.s);
        c.a(parcel, 21, adRequest.t, false);
        c.a(parcel, 25, adRequest.u);
        c.a(parcel, 26, adRequest.v, false);
        c.b(parcel, 27, adRequest.w, false);
        c.a(parcel, 28, adRequest.x, false);
        c.a(parcel, 29, adRequest.y, flags, false);
        c.b(parcel, 30, adRequest.z, false);
        c.a(parcel, 31, adRequest.A);
        c.a(parcel, 32, adRequest.B, flags, false);
        c.a(parcel, 33, adRequest.C, false);
        c.a(parcel, 34, adRequest.D);
        c.a(parcel, 35, adRequest.E);
        c.a(parcel, 36, adRequest.F);
        c.a(parcel, 37, adRequest.G);
        c.a(parcel, 38, adRequest.H);
        c.a(parcel, 39, adRequest.I, false);
        c.a(parcel, 40, adRequest.J);
        c.a(parcel, 41, adRequest.K, false);
        c.a(parcel, 42, adRequest.L);
        c.a(parcel, 43, adRequest.M);
        c.a(parcel, 44, adRequest.N, false);
        c.a(parcel, 45, adRequest.O, false);
        c.a(parcel, 46, adRequest.P, flags, false);
        c.a(parcel, 47, adRequest.Q);
        c.a(parcel, 48, adRequest.R, false);
        c.a(parcel, 49, adRequest.S, false);
        c.a(parcel, 50, adRequest.T, false);
        c.a(parcel, 51, adRequest.U, false);
        c.a(parcel, 52, adRequest.V);
        // Closes the block opened at the start, using the offset saved there.
        c.a(parcel, parcelOffset);
    }

    /**
     * Assigns each known id into its local. If an id appears twice, the last value wins; if an id
     * never appears, its default (null, 0, 0.0f or false) goes to the constructor.
     */
    public rb a(Parcel parcel)
    {
        // This is the end position that the loop and the overread check below both compare
        // against.
        int parcelSize = b.b(parcel);
        long timestamp = 0L;
        long receivedTime = 0L;
        Bundle extras = null;
        it sizeInfo = null;
        ix slotInfo = null;
        String adUnitId = null;
        ApplicationInfo appInfo = null;
        PackageInfo packageInfo = null;
        String pageUrl = null;
        vb mediationConfig = null;
        Bundle networkExtras = null;
        String adTag = null;
        ArrayList<String> keywords = null;
        String bidId = null;
        String sessionId = null;
        ri adSizeData = null;
        String contentUrl = null;
        String domainName = null;
        String mediaVersion = null;
        String formatSpec = null;
        String trackingId = null;
        lr location = null;
        String userAgent = null;
        String userIdentity = null;
        ArrayList<String> neighboringContentUrls = null;
        ArrayList<String> categoryExclusions = null;
        String publisherUrl = null;
        String language = null;
        ju videoInfo = null;
        Bundle customTargeting = null;
        Bundle publisherExtras = null;
        Bundle debugExtras = null;
        // A parcel without id 1 yields version code 0, not the 22 set by rb's public constructors.
        int versionCode = 0;
        int deviceType = 0;
        boolean explicitTestRequest = false;
        int requestedAdCount = 0;
        int timeoutSeconds = 0;
        float screenDensity = 0.0f;
        float viewabilityRatio = 0.0f;
        boolean manualImpressions = false;
        int viewportWidth = 0;
        int viewportHeight = 0;
        boolean useHttps = false;
        boolean debugEnabled = false;
        boolean spotlightDetected = false;
        boolean tryMode = false;
        boolean isNative = false;
        int connectivity = 0;

        // If any read advances past the end, the loop stops and the check after it throws.
        while(parcel.dataPosition() < parcelSize)
        {
            // The switch runs on b.a(parcelOffset), whose cases are the same ids the writer uses.
            // parcelOffset itself is then passed to the typed read for that id.
            int parcelOffset = b.a(parcel);
            switch(b.a(parcelOffset))
            {
                case 1:
                    versionCode = b.d(parcel, parcelOffset);
                    break;
                case 2:
                    extras = b.m(parcel, parcelOffset);
                    break;
                case 3:
                    sizeInfo = b.a(parcel, parcelOffset, it.CREATOR);
                    break;
                case 4:
                    slotInfo = b.a(parcel, parcelOffset, ix.CREATOR);
                    break;
                case 5:
                    adUnitId = b.k(parcel, parcelOffset);
                    break;
                case 6:
                    appInfo = b.a(parcel, parcelOffset, ApplicationInfo.CREATOR);
                    break;
                case 7:
                    packageInfo = b.a(parcel, parcelOffset, PackageInfo.CREATOR);
                    break;
                case 8:
                    contentUrl = b.k(parcel, parcelOffset);
                    break;
                case 9:
                    pageUrl = b.k(parcel, parcelOffset);
                    break;
                case 10:
                    userAgent = b.k(parcel, parcelOffset);
                    break;
                case 11:
                    mediationConfig = b.a(parcel, parcelOffset, vb.CREATOR);
                    break;
                case 12:
                    customTargeting = b.m(parcel, parcelOffset);
                    break;
                case 13:
                    deviceType = b.d(parcel, parcelOffset);
                    break;
                case 14:
                    // String lists arrive as an ArrayList or null. rb's constructor keeps keywords
                    // as is but turns a null for ids 27 and 30 into empty lists.
                    keywords = b.s(parcel, parcelOffset);
                    break;
                case 15:
                    publisherExtras = b.m(parcel, parcelOffset);
                    break;
                case 16:
                    explicitTestRequest = b.c(parcel, parcelOffset);
                    break;
                case 18:
                    requestedAdCount = b.d(parcel, parcelOffset);
                    break;
                case 19:
                    timeoutSeconds = b.d(parcel, parcelOffset);
                    break;
                case 20:
                    screenDensity = b.h(parcel, parcelOffset);
                    break;
                case 21:
                    sessionId = b.k(parcel, parcelOffset);
                    break;
                case 25:
                    timestamp = b.f(parcel, parcelOffset);
                    break;
                case 26:
                    adTag = b.k(parcel, parcelOffset);
                    break;
                case 27:
                    categoryExclusions = b.s(parcel, parcelOffset);
                    break;
                case 28:
                    bidId = b.k(parcel, parcelOffset);
                    break;
                case 29:
                    location = b.a(parcel, parcelOffset, lr.CREATOR);
                    break;
                case 30:
                    neighboringContentUrls = b.s(parcel, parcelOffset);
                    break;
                case 31:
                    receivedTime = b.f(parcel, parcelOffset);
                    break;
                case 32:
                    adSizeData = b.a(parcel, parcelOffset, ri.CREATOR);
                    break;
                case 33:
                    domainName = b.k(parcel, parcelOffset);
                    break;
                case 34:
                    viewabilityRatio = b.h(parcel, parcelOffset);
                    break;
                case 35:
                    viewportWidth = b.d(parcel, parcelOffset);
                    break;
                case 36:
                    viewportHeight = b.d(parcel, parcelOffset);
                    break;
                case 37:
                    useHttps = b.c(parcel, parcelOffset);
                    break;
                case 38:
                    debugEnabled = b.c(parcel, parcelOffset);
                    break;
                case 39:
                    userIdentity = b.k(parcel, parcelOffset);
                    break;
                case 40:
                    manualImpressions = b.c(parcel, parcelOffset);
                    break;
                case 41:
                    language = b.k(parcel, parcelOffset);
                    break;
                case 42:
                    spotlightDetected = b.c(parcel, parcelOffset);
                    break;
                case 43:
                    connectivity = b.d(parcel, parcelOffset);
                    break;
                case 44:
                    networkExtras = b.m(parcel, parcelOffset);
                    break;
                case 45:
                    mediaVersion = b.k(parcel, parcelOffset);
                    break;
                case 46:
                    videoInfo = b.a(parcel, parcelOffset, ju.CREATOR);
                    break;
                case 47:
                    tryMode = b.c(parcel, parcelOffset);
                    break;
                case 48:
                    debugExtras = b.m(parcel, parcelOffset);
                    break;
                case 49:
                    formatSpec = b.k(parcel, parcelOffset);
                    break;
                case 50:
                    publisherUrl = b.k(parcel, parcelOffset);
                    break;
                case 51:
                    trackingId = b.k(parcel, parcelOffset);
                    break;
                case 52:
                    isNative = b.c(parcel, parcelOffset);
                    break;
                default:
                    // Ids not listed above go to b.b with the entry value instead of failing the
                    // read.
                    b.b(parcel, parcelOffset);
                    break;
            }
        }
        // The position must equal the end exactly; anything else raises b.a with the end value in
        // its message, so no partial rb is returned.
        if(parcel.dataPosition() != parcelSize)
        {
            throw new b.a((new StringBuilder(37)).append("Overread allowed size end=").append(parcelSize).toString(), parcel);
        }
        // The arguments follow the package-private constructor's order, with
        // neighboringContentUrls after location. The parcel's own version code is passed on
        // unchanged.
        return new rb(versionCode, extras, sizeInfo, slotInfo, adUnitId, appInfo,
                packageInfo, contentUrl, pageUrl, userAgent, mediationConfig, customTargeting, deviceType,
                keywords, publisherExtras, explicitTestRequest, requestedAdCount, timeoutSeconds,
                screenDensity, sessionId, timestamp, adTag, categoryExclusions, bidId, location,
                neighboringContentUrls, receivedTime, adSizeData, domainName, viewabilityRatio,
                manualImpressions, viewportWidth, viewportHeight, useHttps, debugEnabled, userIdentity,
                language, spotlightDetected, connectivity, networkExtras, mediaVersion, videoInfo, tryMode,
                debugExtras, formatSpec, publisherUrl, trackingId, isNative);
    }

    /**
     * Returns an array of the requested size whose slots are all null.
     */
    public rb[] a(int size)
    {
        return new rb[size];
    }

    /**
     * Both Creator methods delegate to the a overloads, so any change to reading belongs in
     * a(Parcel).
     */
    @Override
    public rb createFromParcel(Parcel parcel)
    {
        return a(parcel);
    }

    @Override
    public rb[] newArray(int size)
    {
        return a(size);
    }
}
