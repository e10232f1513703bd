/*
 * Checks the helpers that every screen uses: FamilyDoctorRequest's reply parsing,
 * FamilyDoctorNetHelper's body encoding and callback, NetDataHelper's public parameters,
 * FormatUtil's phone and password rules, the stored user's JSON round trip, and the region
 * lookups. setUp starts the server and clears the global user, so public parameters start out with
 * no token. The got and called fields carry an asynchronous callback's result back to the test,
 * which polls them with idleUntil.
 */
package com.evrinix.familydoctor.core;

import com.alibaba.fastjson.JSON;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.evrinix.familydoctor.account.bean.AddressCityBean;
import com.evrinix.familydoctor.account.bean.AddressProvinceBean;
import com.evrinix.familydoctor.account.bean.UserBean;
import com.evrinix.familydoctor.config.ConfigNetwork;
import com.evrinix.familydoctor.config.GlobalParameters;
import com.evrinix.familydoctor.start.bean.CheckUpdateBean;
import com.evrinix.familydoctor.utils.DbinitAndOtherThingUtil;
import com.evrinix.familydoctor.utils.FormatUtil;
import com.evrinix.familydoctor.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import standin.AppRunner;

import static org.junit.Assert.*;

/** The rules every screen rests on: reply parsing, request body and public parameters, the stored user, regions. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    /**
     * A one-element array so the lambda can store the bean; called is kept apart because null is
     * itself an expected result.
     */
    private final FamilyDoctorBean[] got = new FamilyDoctorBean[1];
    private boolean called;

    @Before
    public void setUp() {
        AppRunner.server();
        // Clearing the cached user makes the first publicParameters read below see an empty
        // access_token.
        GlobalParameters.getInstance().setmUserBean(null);
    }

    /**
     * Builds a Volley response whose content type names UTF-8, so the parser decodes the Chinese
     * text in the body with that charset.
     */
    private static NetworkResponse reply(String body) throws Exception {
        return new NetworkResponse(body.getBytes("UTF-8"),
                Collections.singletonMap("Content-Type", "application/json; charset=utf-8"));
    }

    @Test
    public void replyParsing() throws Exception {
        final CheckUpdateBean[] update = new CheckUpdateBean[1];
        // The request is never queued, only parsed directly, so its URL does nothing here and the
        // null arguments are never used.
        FamilyDoctorRequest request = new FamilyDoctorRequest("http://127.0.0.1/", null, null);
        request.setmUpdateListener(bean -> update[0] = bean);

        // A ret of 1 keeps data as a JSON object and does not call the update listener, which is
        // why update stays null.
        Response<FamilyDoctorBean> ok = request.parseNetworkResponse(reply("{\"ret\":1,\"msg\":\"成功\",\"data\":{\"a\":2}}"));
        assertTrue(ok.isSuccess());
        assertEquals(1, ok.result.getRet());
        assertEquals("成功", ok.result.getMsg());
        assertEquals(2, ok.result.getData().getInt("a"));
        assertNull(update[0]);

        // A ret of 2222 is treated as an update reply: its data is parsed into a CheckUpdateBean
        // and passed to the update listener, yet the response still counts as a success.
        Response<FamilyDoctorBean> force = request.parseNetworkResponse(
                reply("{\"ret\":2222,\"msg\":\"\",\"data\":{\"app\":{\"type\":2,\"url\":\"http://x/a.apk\"}}}"));
        assertTrue(force.isSuccess());
        assertEquals(2, update[0].getApp().getType());
        assertEquals("http://x/a.apk", update[0].getApp().getUrl());

        // A body that is not JSON yields a ParseError response and no exception.
        Response<FamilyDoctorBean> bad = request.parseNetworkResponse(reply("<html>"));
        assertFalse(bad.isSuccess());
        assertTrue(bad.error instanceof ParseError);
    }

    @Test
    public void bodyAndPublicParameters() {
        FamilyDoctorNetHelper<Object> helper = new FamilyDoctorNetHelper<>();
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("a", "1");
        map.put("b", "x y");
        // Pairs are joined with & in map order and values are not URL-encoded, so the space stays
        // as it is; an empty map gives null, not an empty string.
        assertEquals("a=1&b=x y", helper.paramstoString(map));
        assertNull(helper.paramstoString(new HashMap<String, Object>()));

        assertEquals("", NetDataHelper.publicParameters().get("access_token"));
        assertEquals("android", NetDataHelper.publicParameters().get("system"));
        // After signing in, the token sent as a public parameter equals the one in the saved user
        // JSON.
        AppRunner.signIn("13800000000", "123456");
        String token = JSON.parseObject(SharedPreferencesUtils.getUserinfoJson(), UserBean.class).getData().getAccess_token();
        assertFalse(token.isEmpty());
        assertEquals(token, NetDataHelper.publicParameters().get("access_token"));
    }

    @Test
    public void netHelperParsesDataOrCallsBackNull() {
        FamilyDoctorNetHelper<CheckUpdateBean> helper = new FamilyDoctorNetHelper<>();
        // A real request to the server's checkup path; the last argument names the class the reply
        // data is parsed into, read back through getResponeData.
        helper.commonSendRequest(null, ConfigNetwork.getInstance().domainUrl, ConfigNetwork.getInstance().checkup,
                NetDataHelper.publicParameters(), bean -> { called = true; got[0] = bean; }, CheckUpdateBean.class);
        assertTrue(AppRunner.idleUntil(() -> called, 10000));
        assertEquals(1, got[0].getRet());
        // The image host in the reply points at the server's own img path.
        assertEquals(AppRunner.server().base() + "img/",
                ((CheckUpdateBean) got[0].getResponeData()).getSys().getImage_host());

        // Reset first so the wait below cannot pass on the earlier callback.
        called = false;
        // Nothing accepts connections on port 1 of the loopback address, so the request fails and
        // the helper still calls back, passing null.
        helper.commonSendRequest(null, "http://127.0.0.1:1/", "none", NetDataHelper.publicParameters(),
                bean -> { called = true; got[0] = bean; }, CheckUpdateBean.class);
        assertTrue(AppRunner.idleUntil(() -> called, 10000));
        assertNull(got[0]);
    }

    @Test
    public void formatRules() {
        // A valid phone number has 11 digits and starts with 1; each false case breaks one rule:
        // the first digit, ten digits, twelve digits, a letter.
        assertTrue(FormatUtil.isPhoneNumber("13800000000"));
        assertFalse(FormatUtil.isPhoneNumber("23800000000"));
        assertFalse(FormatUtil.isPhoneNumber("1380000000"));
        assertFalse(FormatUtil.isPhoneNumber("138000000001"));
        assertFalse(FormatUtil.isPhoneNumber("1380000000a"));
        // Six characters pass and five do not.
        assertTrue(FormatUtil.isPassword("123456"));
        assertFalse(FormatUtil.isPassword("12345"));
    }

    @Test
    public void storedUserReadsBackWhole() {
        AppRunner.signIn("13900000000", "123456");
        UserBean stored = JSON.parseObject(SharedPreferencesUtils.getUserinfoJson(), UserBean.class);
        // written back as BindPhoneActivity does, then read again
        SharedPreferencesUtils.saveUserInfoJSON(RuntimeEnvironment.getApplication(), JSON.toJSONString(stored));
        UserBean again = JSON.parseObject(SharedPreferencesUtils.getUserinfoJson(), UserBean.class);
        assertEquals(1, again.getRet());
        assertEquals(stored.getData().getAccess_token(), again.getData().getAccess_token());
        assertEquals(1, again.getData().getPhone_ok());
        assertEquals("13900000000", again.getData().getUser().getPhone());
        assertEquals(1, again.getData().getUser().getIs_company());
        assertEquals(stored.getData().getCompany_info().getCompany_name(), again.getData().getCompany_info().getCompany_name());
        assertNotNull(again.getData().getCompany_info().getCompany_name());
    }

    @Test
    public void regionLookups() {
        List<AddressProvinceBean> provinces = DbinitAndOtherThingUtil.getAllProvince(RuntimeEnvironment.getApplication());
        // The bundled region data holds 34 provinces.
        assertEquals(34, provinces.size());
        AddressProvinceBean zhejiang = null;
        for (AddressProvinceBean p : provinces) {
            if ("浙江省".equals(p.PROVINCENAME)) {
                zhejiang = p;
            }
        }
        // Cities are looked up by province id, and each one returned must carry that id back.
        List<AddressCityBean> cities = DbinitAndOtherThingUtil.getCityByProvinceid(RuntimeEnvironment.getApplication(), zhejiang.PROVINCEID);
        assertFalse(cities.isEmpty());
        for (AddressCityBean c : cities) {
            assertEquals(zhejiang.PROVINCEID, c.PROVINCEID);
        }
        assertFalse(DbinitAndOtherThingUtil.getCountyByCityid(RuntimeEnvironment.getApplication(), cities.get(0).CITYID).isEmpty());
        // An unknown province id gives an empty list, not null.
        assertTrue(DbinitAndOtherThingUtil.getCityByProvinceid(RuntimeEnvironment.getApplication(), "999999").isEmpty());
    }
}
