/*
 * Timestamped event record for performance reporting, ordered by when it was created. The
 * constructor captures the boot-relative clock, the wall clock and the current user id. Callers
 * add detail via setExtendJson or setErrorInfo/setErrorDetails. toJson then turns the tag into one
 * upload entry, with the extra JSON encoded by ConfigCodec.
 */
package com.baidu.game.publish.base.tag;

import android.os.SystemClock;
import android.text.TextUtils;

import com.baidu.game.publish.base.account.LoginService;
import com.baidu.game.publish.base.net.session.crypto.ConfigCodec;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用作性能分析的上报标签
 */
public class PerformanceTag implements Comparable<PerformanceTag> {
    
    
    protected PerformanceTag(int id) {
        this.id = id;
        // elapsedRealtime is monotonic and drives both ordering and the reported TIME;
        // createdMillis is used only in log output.
        this.elapsedRealtime = SystemClock.elapsedRealtime();
        this.createdMillis = System.currentTimeMillis();
        this.accessToken = LoginService.getInstance().getUserId();
        LoginService.getInstance().getAccessToken();
    }
    
    /**
     * 创建性能分析的标签
     * 
     * @param id 标签id
     */
    public static PerformanceTag create(int id) {
        return new PerformanceTag(id);
    }
    
    /**
     * 设置额外的json数据
     */
    public PerformanceTag setExtendJson(JSONObject extendJson) {
        this.extendJson = extendJson;
        return this;
    }

    /**
     * 主要用于对失败或者有异常信息的地方上报
     */
    public PerformanceTag setErrorInfo(String eventType, String thirdType, String errorCode, String errorMessage) {
       // Passes null product and order ids, which setErrorDetails writes as empty strings.
       return setErrorDetails(eventType, thirdType, errorCode, errorMessage, null, null);
    }

    public PerformanceTag setErrorDetails(String eventType, String thirdType, String errorCode, String errorMessage, String productId, String orderId){
      try{
          // Creates the extra object on demand but merges into one set earlier, so keys from
          // setExtendJson survive unless they share a name with the six written here.
          if(extendJson == null){
              extendJson = new JSONObject();

          }
          extendJson.put("event", eventType);
          extendJson.put("thirdType", thirdType);
          extendJson.put("errorCode", errorCode);
          extendJson.put("errorMessage", errorMessage);
          extendJson.put("productId", productId == null ? "" : productId);
          extendJson.put("orderId", orderId == null ? "" : orderId);
      } catch (JSONException je) {

      }

        return this;
    }

    public JSONObject toJson(SimpleDateFormat fmt) {
        JSONObject json = new JSONObject();
        try {
            json.put("ID", String.valueOf(id));
            // TimeUtils maps the monotonic timestamp back to wall-clock time, which is then
            // formatted with fmt's pattern and zone.
            json.put("TIME", fmt.format(new Date(TimeUtils.elapsedToWallClock(elapsedRealtime))));

            // Omitted when the user id was null or empty when the tag was created.
            if(!TextUtils.isEmpty(accessToken))
            {
                json.put("AccessToken",accessToken);  //用户ID
            }
 
            
            if (extendJson != null) {
                String extendJsonStr = extendJson.toString();

                if (!TextUtils.isEmpty(extendJsonStr)) {

                    // The extra JSON is encoded as UTF-8 and passed through ConfigCodec before
                    // being stored as a string. Any exception is caught, and the json built so far
                    // is returned.
                    String encodedJson = ConfigCodec.encodeToString(extendJsonStr.getBytes("utf-8"));
                    json.put("ExtendJson", encodedJson);
                    Logger.log("extendJson: " + extendJsonStr);
                }
            }
        } catch (Exception e) {
        }
        return json;
    }
    
    public String toLogString(SimpleDateFormat fmt) {
        return "id: " + id + ", time: " + fmt.format(new Date(createdMillis)) + ", extend: "
                + (extendJson == null ? "null" : extendJson.toString());
    }

    @Override
    public int compareTo(PerformanceTag another) {
        // Earlier elapsedRealtime sorts first; Long.compare avoids the overflow that subtracting
        // two longs could cause.
        return Long.compare(this.elapsedRealtime, another.elapsedRealtime);
    }

    private int id;
    private long elapsedRealtime;
    private long createdMillis;
    private String accessToken;
    private JSONObject extendJson;
    
}
