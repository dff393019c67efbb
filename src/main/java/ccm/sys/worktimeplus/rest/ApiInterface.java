/*
 * Retrofit description of two form-encoded POST endpoints, register and gate, relative to the
 * client's base URL; each answer arrives as a raw Response so callers can read both the status
 * code and the body text.
 */
package ccm.sys.worktimeplus.rest;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface ApiInterface {

  /**
   * The register test expects the password to arrive here already reversed.
   */
  @FormUrlEncoded
  @POST("register")
  Observable<Response<ResponseBody>> setRegister(@Field("username") String username, @Field("password") String password);

  /**
   * Field names are the keys the server reads; heading carries the bearing ApiClient passes, and
   * button1 to button3 carry fixed constants.
   */
  @FormUrlEncoded
  @POST("gate")
  Observable<Response<ResponseBody>> setGate(@Field("longitude") String longitude, @Field("latitude") String latitude,
      @Field("altitude") String altitude, @Field("speed") String speed,
      @Field("heading") String heading, @Field("username") String username,
      @Field("password") String password, @Field("button1") String button1,
      @Field("button2") String button2, @Field("button3") String button3,
      @Field("analog1") String analog1, @Field("text1") String text1,
      @Field("text2") String text2);
}
