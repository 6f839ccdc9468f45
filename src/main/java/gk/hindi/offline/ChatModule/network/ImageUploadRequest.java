/*
 * Volley POST request that sends a JPEG and text fields as one multipart body. The constructor
 * scales and encodes the bitmap, then turns the parameter string into text parts in a single
 * entity builder. Volley later calls getBodyContentType and getBody, and each of them builds from
 * that builder. parseNetworkResponse pulls an img source out of the reply, and deliverResponse
 * hands it to the listener.
 */
package gk.hindi.offline.ChatModule.network;

import android.graphics.Bitmap;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

public class ImageUploadRequest<T> extends Request<T> {

    private final Response.Listener<T> listener;
    private String paramsJson;
    private final byte[] imageBytes;
    private String fileName;
    /**
     * Filled once during construction. The content type and the body are both built from it, so
     * both always describe the same parts.
     */
    private MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();

    public ImageUploadRequest(String url, Response.ErrorListener errorListener, Response.Listener<T> listener, Bitmap bitmap, String fileName,
                              String postParamsJson) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        // imageBytes must be set before setupMultipart adds the file part.
        imageBytes = toJpegBytes(bitmap);
        this.fileName = fileName;
        this.paramsJson = postParamsJson;
        setupMultipart();
    }

    /**
     * Keeps the aspect ratio, caps the larger side at width and never enlarges. With width 640,
     * 1280x720 becomes 640x360, 720x1280 becomes 360x640, and 320x200 stays the same. Square
     * images take the else branch.
     */
    public static Bitmap scaleBitmap(Bitmap mBitmap, int width) {
        int initialWidth = mBitmap.getWidth();
        int initialHeight = mBitmap.getHeight();
        float bitmapRatio = (float) initialWidth / (float) initialHeight;
        int resizedWidth = width;
        int resizedHeight = resizedWidth;
        if (bitmapRatio > 1.0f) {
            resizedWidth = width < initialWidth ? width : initialWidth;
            resizedHeight = (int) (resizedWidth / bitmapRatio);
        } else {
            resizedHeight = resizedHeight < initialHeight ? resizedHeight : initialHeight;
            resizedWidth = (int) (resizedHeight * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(mBitmap, resizedWidth, resizedHeight, true);
    }

    private byte[] toJpegBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            bitmap = scaleBitmap(bitmap, 640);
            // Any exception is printed, including one from a null bitmap, and the bytes written so
            // far are returned, which may be an empty array.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }

    private void setupMultipart() {
        Map<String, String> dataParamsMap = new LinkedHashMap<>();

        // Parsed as plain text: the part between the first "{" and the last "}" is split on every
        // comma, and each piece is split on every colon. Keys and values must therefore be quoted
        // and contain no commas, colons or nesting. For example, {"a":"1","b":"x"} gives a=1 and
        // b=x.
        int firstCurlyBraceIndex = paramsJson.indexOf("{");
        int lastCurlyBraceIndex = paramsJson.lastIndexOf("}");

        // substring removes curly braces as well
        String[] splitParamsArray = paramsJson.substring(firstCurlyBraceIndex + 1, lastCurlyBraceIndex).split(",");

        for (String param : splitParamsArray) {
            String[] keyValuePair = param.split(":");
            String key = keyValuePair[0].replace("\\", "");
            String value = keyValuePair[1].replace("\\", "");
            // Drops the first and last character of the key and the value (the quotes). A repeated
            // key overwrites the earlier value but keeps its first position.
            dataParamsMap.put(key.substring(1, key.length() - 1), value.substring(1, value.length() -
                    1));
        }
        for (String key : dataParamsMap.keySet()) {
            entityBuilder.addTextBody(key, dataParamsMap.get(key),
                    ContentType.TEXT_PLAIN);
        }
        entityBuilder.addBinaryBody("file", imageBytes, ContentType.IMAGE_JPEG, fileName);
        entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        // The part boundary is the fixed string "xx", and it also appears in the Content-Type
        // value.
        entityBuilder.setLaxMode().setBoundary("xx").setCharset(Charset.forName("UTF-8"));

    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        String jsonString;
        try {
            jsonString = new String(response.data,
                    "UTF-8");
            // The greedy group runs to the last whitespace on the line. For <img src=abc.jpg />
            // the group is "abc.jpg ", and trimming gives "abc.jpg". If nothing matches, the whole
            // body is delivered.
            Pattern pattern = Pattern.compile("(<img src=)(.*\\s)");
            Matcher matcher = pattern.matcher(jsonString);
            if (matcher.find()) {
                jsonString = matcher.group(2).trim();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            jsonString = null;
        }
        // The String is cast unchecked to T, so the listener receives a String.
        return (Response<T>) Response.success(jsonString, com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        // A null or empty result is swapped for a new HashMap, because calling put on the
        // immutable empty map would throw.
        if (headers == null || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<>();
        }
        if (paramsJson != null) {
            return headers;
        }
        headers.put("Accept", "application/json");
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return entityBuilder.build().getContentType().getValue();
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // On failure the error is logged and whatever bytes were written are sent, which may be
        // none.
        try {
            entityBuilder.build().writeTo(bos);
        } catch (IOException e) {
            VolleyLog.e("IOException writing to ByteArrayOutputStream bos, building the multipart request.");
        } catch (Exception e) {
            VolleyLog.e("Exception writing to ByteArrayOutputStream bos, building the multipart request.");
        }
        return bos.toByteArray();
    }

}
