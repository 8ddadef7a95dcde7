/*
 * Checks the message validateRegistration shows at the edges of the password length range. It also
 * checks the order of its field checks, using the latest toast as the failure text.
 */
package edu.evbetra.student.utils;

import static org.junit.Assert.assertEquals;

import com.facebook.soloader.SoLoader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginHelperTest {

    @BeforeClass
    public static void soLoaderInTestMode() {
        SoLoader.setInTestMode();
    }

    /** The toast that validateRegistration shows, or "ok" when it passes. */
    private static String check(String psw, String confirm, String realname, String phone, String code) {
        // Earlier toasts are cleared so each call is judged alone.
        ShadowToast.reset();
        boolean valid = LoginHelper.validateRegistration(psw, confirm, realname, phone, code);
        return valid ? "ok" : ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void validateRegistrationBoundariesAndOrder() {
        // Lengths 5 and 21 fall just outside the 6-20 range, while 6 and 20 sit on its edges.
        String p5 = "12345", p6 = "123456", p20 = "12345678901234567890", p21 = p20 + "1";
        assertEquals("密码长度为6-20位", check(p5, p5, "张三", "13600000000", "1234"));
        assertEquals("ok", check(p6, p6, "张三", "13600000000", "1234"));
        assertEquals("ok", check(p20, p20, "张三", "13600000000", "1234"));
        assertEquals("密码长度为6-20位", check(p21, p21, "张三", "13600000000", "1234"));
        // only the first failure is shown, in the order of the checks
        assertEquals("密码不能为空", check("", "", "", "", ""));
        // A five-character password with an empty confirmation reports the confirmation, so the
        // empty checks come before the length check.
        assertEquals("确认密码不能为空", check(p5, "", "", "", ""));
        assertEquals("两次输入的密码不一致", check(p6, p6 + "7", "张三", "13600000000", "1234"));
        // The length check comes before the name check here.
        assertEquals("密码长度为6-20位", check(p5, p5, "", "", ""));
        assertEquals("真实姓名不能为空", check(p6, p6, "", "", ""));
        assertEquals("手机号不能为空", check(p6, p6, "张三", "", ""));
        assertEquals("验证码不能为空", check(p6, p6, "张三", "13600000000", ""));
    }
}
