/*
 * Grants reward points through the backend and shows the outcome, using a fixed table of point
 * rules. init must run first: it creates the single instance holding the Context and names every
 * rule from the integral_name string array. getInstance and getIntegralName throw
 * NullPointerException until then. grantIntegral sends a rule id and reacts to the reply code, and
 * grantIntegralForScore picks one of four score rules from a percentage.
 */
package edu.evbetra.student.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import edu.evbetra.library.utils.HtmlUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.main.entity.BaseResponse;
import edu.evbetra.student.module.me.api.input.AddIntegralInput;
import edu.evbetra.student.view.IntegralToast;

import java.util.HashMap;
import java.util.Map;

public class IntegralService {

    /**
     * Set by init; each call to init replaces it.
     */
    private static IntegralService instance;
    private Context context;
    /**
     * Rule id to rule, filled by init; null before init.
     */
    private static Map<Integer, IntegralType> integralNames;

    /**
     * Constructor order is id, points, type: integralRule201 carries 5 points with type 2, and
     * integralRule208 carries -2 points.
     */
    public static final IntegralType integralRule201 = new IntegralType(201, 5, 2);
    public static final IntegralType integralRule202 = new IntegralType(202, 10, 2);
    public static final IntegralType integralRule203 = new IntegralType(203, 2, 5);
    public static final IntegralType integralRule204 = new IntegralType(204, 2, 5);
    public static final IntegralType integralRule205 = new IntegralType(205, 5, 1);
    public static final IntegralType integralRule206 = new IntegralType(206, 5, 0);
    public static final IntegralType integralRule207 = new IntegralType(207, 1, 0);
    public static final IntegralType integralRule208 = new IntegralType(208, -2, 0);
    public static final IntegralType integralRule209 = new IntegralType(209, 50, 0);
    public static final IntegralType integralRule210 = new IntegralType(210, 30, 0);
    public static final IntegralType integralRule211 = new IntegralType(211, 10, 0);
    public static final IntegralType integralRule212 = new IntegralType(212, 30, 0);
    public static final IntegralType integralRule213 = new IntegralType(213, 70, 0);
    public static final IntegralType integralRule214 = new IntegralType(214, 150, 0);

    public static final IntegralType integralRule1 = new IntegralType(1, 0, 1);
    public static final IntegralType integralRule101 = new IntegralType(101, 5, 2);
    public static final IntegralType integralRule102 = new IntegralType(102, 5, 1);
    public static final IntegralType integralRule103 = new IntegralType(103, 2, 5);
    public static final IntegralType integralRule104 = new IntegralType(104, 5, 1);
    public static final IntegralType integralRule105 = new IntegralType(105, 2, 5);
    public static final IntegralType integralRule106 = new IntegralType(106, 50, 0);
    public static final IntegralType integralRule107 = new IntegralType(107, 30, 0);
    public static final IntegralType integralRule108 = new IntegralType(108, 5, 1);
    public static final IntegralType integralRule109 = new IntegralType(109, 10, 0);
    public static final IntegralType integralRule110 = new IntegralType(110, 30, 0);
    public static final IntegralType integralRule111 = new IntegralType(111, 70, 0);
    public static final IntegralType integralRule112 = new IntegralType(112, 150, 0);


    private IntegralService(Context context) {
        this.context = context;
    }

    public static IntegralService getInstance() {
        if (instance == null) {
            throw new NullPointerException("service not init");
        }
        return instance;
    }

    public static void init(Context context) {
        instance = new IntegralService(context);

        // The array needs at least 27 entries, since indexes 0 to 26 are read below; a shorter one
        // throws ArrayIndexOutOfBoundsException.
        String[] integralName = context.getResources().getStringArray(R.array.integral_name);

        // Array order is not id order: entries 0-9 name 201-210, 10 names 1, 11-18 name 101-108,
        // 19-22 name 211-214 and 23-26 name 109-112. setName changes the shared static rules, so
        // names come from the latest init.
        integralNames = new HashMap<Integer, IntegralType>();
        integralNames.put(integralRule201.id, integralRule201.setName(integralName[0]));
        integralNames.put(integralRule202.id, integralRule202.setName(integralName[1]));
        integralNames.put(integralRule203.id, integralRule203.setName(integralName[2]));
        integralNames.put(integralRule204.id, integralRule204.setName(integralName[3]));
        integralNames.put(integralRule205.id, integralRule205.setName(integralName[4]));
        integralNames.put(integralRule206.id, integralRule206.setName(integralName[5]));
        integralNames.put(integralRule207.id, integralRule207.setName(integralName[6]));
        integralNames.put(integralRule208.id, integralRule208.setName(integralName[7]));
        integralNames.put(integralRule209.id, integralRule209.setName(integralName[8]));
        integralNames.put(integralRule210.id, integralRule210.setName(integralName[9]));
        integralNames.put(integralRule1.id, integralRule1.setName(integralName[10]));
        integralNames.put(integralRule101.id, integralRule101.setName(integralName[11]));
        integralNames.put(integralRule102.id, integralRule102.setName(integralName[12]));
        integralNames.put(integralRule103.id, integralRule103.setName(integralName[13]));
        integralNames.put(integralRule104.id, integralRule104.setName(integralName[14]));
        integralNames.put(integralRule105.id, integralRule105.setName(integralName[15]));
        integralNames.put(integralRule106.id, integralRule106.setName(integralName[16]));
        integralNames.put(integralRule107.id, integralRule107.setName(integralName[17]));
        integralNames.put(integralRule108.id, integralRule108.setName(integralName[18]));
        integralNames.put(integralRule211.id, integralRule211.setName(integralName[19]));
        integralNames.put(integralRule212.id, integralRule212.setName(integralName[20]));
        integralNames.put(integralRule213.id, integralRule213.setName(integralName[21]));
        integralNames.put(integralRule214.id, integralRule214.setName(integralName[22]));
        integralNames.put(integralRule109.id, integralRule109.setName(integralName[23]));
        integralNames.put(integralRule110.id, integralRule110.setName(integralName[24]));
        integralNames.put(integralRule111.id, integralRule111.setName(integralName[25]));
        integralNames.put(integralRule112.id, integralRule112.setName(integralName[26]));
    }

    /**
     * Returns the rule's name, or an empty string for an id not in the table.
     */
    public String getIntegralName(int ruleId) {
        if (integralNames == null) {
            throw new NullPointerException("service not init");
        }
        IntegralType type = integralNames.get(ruleId);
        if (type != null) {
            return type.name;
        }

        return "";
    }

    /**
     * The success callback branches on retcode: 0 logs and shows an IntegralToast from the
     * integral_msg string, given as HTML with the rule's name and points. 20003 only logs, and any
     * other code shows the server's message as a plain toast.
     */
    public void grantIntegral(final IntegralType integralType) {
        ResponseObserver<BaseResponse> observer = new ResponseObserver.Builder<BaseResponse>()
                .setSuccessCallback(new ResponseObserver.SuccessCallback<BaseResponse>() {
                    @Override
                    public void accept(BaseResponse response) {
                        if (response.retcode == 0) {
                            Log.i("====_IntegralService", "get " + integralType.points + "retcode " + response.retcode);
                            String msg = context.getString(R.string.integral_msg, integralType.name, integralType.points);
                            IntegralToast.show(context, HtmlUtils.fromHtml(msg), Toast.LENGTH_LONG);
                        } else if (response.retcode == 20003) {
                            // daily limit for this integral type reached
                            Log.i("====_IntegralService", "integral " + integralType.name + "reached limit");
                        } else {
                            ToastUtils.showToast(context, response.getMsg());
                        }
                    }
                })
                .setIgnoreRetcode(true)
                .build();

        // Only the rule id goes in the request, as the map built by AddIntegralInput.
        ApiProvider.getMeApi().addIntegral(new AddIntegralInput(integralType.id).toMap())
                .subscribe(observer);
    }

    /**
     * Below 30 nothing is granted. Otherwise the index is percent / 90, capped at 3: 45 gives 0
     * (integralRule211, 10 points), 95 gives 1 (integralRule212, 30 points), 180 gives 2 and 270
     * or more gives 3.
     */
    public void grantIntegralForScore(int percent) {
        if (percent >= 30) {
            IntegralType[] integralTypes = new IntegralType[]{integralRule211, integralRule212, integralRule213, integralRule214};
            grantIntegral(integralTypes[percent / 90 <= 3 ? percent / 90 : 3]);
        }
    }

    /**
     * One point rule: id sent to the server, points shown to the user, type kept as given, and a
     * name set by init.
     */
    public static class IntegralType {
        public int id;
        public int type;
        public int points;
        public String name;

        public IntegralType(int id, int points, int type) {
            this.id = id;
            this.type = type;
            this.points = points;
        }

        /**
         * Returns this so init can name and store a rule in one expression.
         */
        public IntegralType setName(String name) {
            this.name = name;
            return this;
        }
    }
}
