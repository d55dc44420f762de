/*
 * Checks IUserService against a CloudPlatform started by SignIn.cloud, with alice as the admin of
 * two families, each bound to its own gateway, logged in through Answers. The unbind test replaces
 * the delFamily handler to record which family is deleted. It then checks that the SDK's cached
 * LoginBean kept only the other family in its ONT and family maps. The sub-account test checks
 * that the new account joined home; two more tests pass parcelable results through a Parcel.
 */
package com.huawei.netopen.mobile.sdk.impl.service.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.huawei.netopen.common.cache.MobileSDKInitalCache;
import com.huawei.netopen.common.entity.LoginBean;
import com.huawei.netopen.mobile.sdk.Answers;
import com.huawei.netopen.mobile.sdk.HwNetopenMobileSDK;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.UnbindGatewayResult;
import com.huawei.netopen.mobile.sdk.service.user.IUserService;
import com.huawei.netopen.mobile.sdk.service.user.pojo.CreateSubAccountParam;
import com.huawei.netopen.mobile.sdk.service.user.pojo.CreateSubAccountResult;
import com.huawei.netopen.mobile.sdk.service.user.pojo.GatewayInfo;
import com.huawei.netopen.mobile.sdk.service.user.pojo.LoginInfo;
import com.huawei.netopen.mobile.sdk.service.user.pojo.UserHeadPortraitInfo;
import com.huawei.netopen.start.SignIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CloudPlatform;
import standin.CloudState;

/** The SDK's user service as a library caller uses it, logged in to the cloud stand-in as the admin of two gateways' families. */
@RunWith(RobolectricTestRunner.class)
public class UserServiceTest {
    private static final String HOME_MAC = "00:E0:FC:12:34:56";

    private static final String COTTAGE_MAC = "00:E0:FC:65:43:21";

    private final Answers answers = new Answers();

    private final CloudState state = new CloudState();

    private final CloudState.Account alice = state.addAccount("alice", "Alice@123");

    private final CloudState.Family home = state.addFamily("Home", alice);

    private final CloudState.Family cottage = state.addFamily("Cottage", alice);

    private CloudPlatform cloud;

    /**
     * Both gateways are bound before the server starts, so the login returns both families; the
     * service is fetched only after login.
     */
    private IUserService login() throws Exception {
        state.bindGateway(HOME_MAC, home);
        state.bindGateway(COTTAGE_MAC, cottage);
        cloud = SignIn.cloud(state);
        answers.login("alice", "Alice@123");
        return HwNetopenMobileSDK.getService(IUserService.class);
    }

    @Test
    public void unbindingOneGatewayDropsOnlyItsFamilyFromTheLogin() throws Exception {
        IUserService service = login();
        // the stand-in's delFamily asks for a security code, which the SDK's unbind never sends
        final List<String> deleted = new ArrayList<>();
        // The replacement records each familyID it is asked to delete and always answers success.
        cloud.add("delFamily", r -> {
            deleted.add(r.param("familyID"));
            return CloudPlatform.code("0");
        });

        // Unbinding by the cottage gateway's MAC must resolve to the cottage family's id.
        service.unbindGateway(COTTAGE_MAC, answers.callback());
        assertTrue(((UnbindGatewayResult) answers.next()).isSuccess());
        assertEquals("[" + cottage.id + "]", deleted.toString());
        // After the unbind, the cached login must hold only home's id as the key of both maps.
        LoginBean bean = MobileSDKInitalCache.getInstance().getLoginBean();
        assertEquals("[" + home.id + "]", bean.getBindONTMap().keySet().toString());
        assertEquals("[" + home.id + "]", bean.getBindFamilyMap().keySet().toString());
    }

    @Test
    public void creatingASubAccountAnswersWithACreateSubAccountResult() throws Exception {
        IUserService service = login();
        CreateSubAccountParam param = new CreateSubAccountParam();
        param.setAccount("bob");
        param.setPassword("Bob@1234");

        // Created under the home gateway's MAC, so the new account is expected among home's
        // members.
        service.createSubAccount(HOME_MAC, param, answers.callback());
        Object answer = answers.next();
        // The message shows the actual answer, such as an ActionException, if it is not the
        // expected result.
        assertTrue(String.valueOf(answer), answer instanceof CreateSubAccountResult);
        assertTrue(home.members.contains(state.findAccount("bob").id));
    }

    @Test
    public void aMembersHeadPortraitWithoutPicturePassesThroughAParcel() {
        // as the head portrait list answers for a member who has no photo
        UserHeadPortraitInfo portrait = new UserHeadPortraitInfo();
        portrait.setUserAccount("bob");
        portrait.setFailedReason("082");
        // The shadow Parcel is written, then rewound before reading.
        Parcel parcel = Parcel.obtain();
        portrait.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        UserHeadPortraitInfo copy = UserHeadPortraitInfo.CREATOR.createFromParcel(parcel);
        assertEquals("bob", copy.getUserAccount());
        assertEquals("082", copy.getFailedReason());
    }

    @Test
    public void aLoginInfoPassesThroughAParcel() {
        LoginInfo login = new LoginInfo();
        login.setUserAccount("alice");
        login.setDefaultPassword(true);
        login.setNickname("Alice");
        // An empty gateway list is set explicitly rather than left unset.
        login.setGatewayInfoList(new ArrayList<GatewayInfo>());
        Parcel parcel = Parcel.obtain();
        login.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        LoginInfo copy = LoginInfo.CREATOR.createFromParcel(parcel);
        assertEquals("alice", copy.getUserAccount());
        assertTrue(copy.isDefaultPassword());
        assertEquals("Alice", copy.getNickname());
    }

    @After
    public void stopCloud() {
        if (cloud != null) {
            cloud.stop();
        }
    }
}
