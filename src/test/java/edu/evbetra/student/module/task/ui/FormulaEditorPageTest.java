package edu.evbetra.student.module.task.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipFile;

import edu.evbetra.student.utils.AppUtils;

/**
 * The formula editor page as the build packages it, run in Debian's Chromium with a stand-in for the app's "stub"
 * object that keeps what the page hands back.
 */
public class FormulaEditorPageTest {
    private static Properties build = new Properties();
    private static ChromeDriver browser;

    @BeforeClass
    public static void openPage() throws Exception {
        try (InputStream in = FormulaEditorPageTest.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
            build.load(in);
        }
        ChromeOptions options = new ChromeOptions().setBinary("/usr/bin/chromium").addArguments("--headless", "--no-sandbox",
                "--disable-gpu", "--disable-quic", "--no-first-run", "--disable-background-networking",
                "--disable-component-update", "--disable-sync");
        browser = new ChromeDriver(new ChromeDriverService.Builder().usingDriverExecutable(new File("/usr/bin/chromedriver")).build(), options);
        browser.get(new File(build.getProperty("android_merged_assets"), "formula/fe.html").toURI().toString());
        run("window.stub = {results: [], onGetMathResult: function (mathml) { this.results.push(mathml); }, onLog: function () {}};"
                + "t_init();");
    }

    @AfterClass
    public static void closePage() {
        browser.quit();
    }

    private static Object run(String script, Object... args) {
        return browser.executeScript(script, args);
    }

    /** Types on the keyboard, or taps the button of a sign that the keyboard lacks. */
    private static void type(String... keys) {
        for (String key : keys) {
            if ("√^_/".contains(key)) {
                browser.findElement(By.cssSelector("#keys button[data-key='" + key + "']")).click();
            } else {
                browser.findElement(By.id("formula")).sendKeys(key);
            }
        }
    }

    /** Taps 确定 and answers what the page handed to the app. */
    private static String done() {
        browser.findElement(By.id("done")).click();
        List<?> results = (List<?>) run("return stub.results;");
        return (String) results.get(results.size() - 1);
    }

    @Test
    public void everyAssetThatTheAppLoadsIsPackaged() throws Exception {
        try (ZipFile apk = new ZipFile(build.getProperty("android_resource_apk"))) {
            for (String asset : new String[]{"formula/fe.html", "formula/yjyx.css", "formula/hide_answer.js", "formula/notice.css",
                    "formula/studentPoint.html", "mathjax/MathJax.js", "mathjax/config/MML_CHTML.js"}) {
                assertNotNull(asset, apk.getEntry("assets/" + asset));
            }
        }
    }

    @Test
    public void whatTheStudentTypesComesBackAsMathMLAndIsTypeset() throws Exception {
        run("t_load('<math/>')");
        type("√", "2");
        assertEquals("<math><msqrt><mn>2</mn></msqrt></math>", done());

        run("t_load('<math/>')");
        type("x", "^", "2", "+a", "_", "1", "-(1+y)", "/", "2");
        assertEquals("<math><msup><mi>x</mi><mn>2</mn></msup><mo>+</mo><msub><mi>a</mi><mn>1</mn></msub><mo>-</mo>"
                + "<mfrac><mrow><mn>1</mn><mo>+</mo><mi>y</mi></mrow><mn>2</mn></mfrac></math>", done());
        // the bundled MathJax shows the formula under the field
        // (each key typed queues a new preview, so the count is read once, as it is waited for)
        int typeset = 0;
        for (int i = 0; i < 100 && (typeset = browser.findElements(By.cssSelector("#preview .mjx-chtml")).size()) != 1; i++) {
            Thread.sleep(100);
        }
        assertEquals(1, typeset);
    }

    @Test
    public void aStoredAnswerShowsAgainToBeEdited() {
        // as the app calls it, its quotes in the app's stand-ins
        String stored = "<math><mstyle displaystyle=\"true\"><mfrac><mrow><msqrt><mn>3</mn></msqrt></mrow><mn>2</mn></mfrac></mstyle></math>";
        run(AppUtils.buildJsCall("t_load", stored).substring("javascript:".length()));
        WebElement field = browser.findElement(By.id("formula"));
        assertEquals("(√3)/2", field.getAttribute("value"));
        type("+1");
        assertEquals("<math><mfrac><msqrt><mn>3</mn></msqrt><mn>2</mn></mfrac><mo>+</mo><mn>1</mn></math>", done());

        // emptied, it comes back as the empty formula, which the app stores as no answer
        field.clear();
        assertEquals("<math/>", done());
    }
}
