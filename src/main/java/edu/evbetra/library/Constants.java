/*
 * Holds shared static lookup tables: colour hex strings, theme names and letter labels. It also
 * holds a circled-number string table built when the class loads, and the key names kept in
 * PrefKeys.
 */
package edu.evbetra.library;

public class Constants {
    /**
     * There are eight colour entries and twelve letter entries. Indexing with a number of eight or
     * more into colors, or twelve or more into letters, throws an exception.
     */
    public static String[] colors = {"#ffcc00", "#0099cc","#99cc33", "#cc6699",
                                     "#ff9900", "#ccff66", "#4ed8c0", "#ff6666"};

    public static String[] themes = {"default", "one", "two", "three", "four"};

    public static String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L"};
    /**
     * The table has 32 slots. Slot 0 is empty. Slots 1 to 20 come from the 20 characters 9312 to
     * 9331, and slots 21 to 31 come from the 11 characters 12881 to 12891. Each entry is one
     * character with a space on each side.
     */
    public static final String[] circledNumbers;

    static{
        circledNumbers = new String[32];
        circledNumbers[0] = "";
        // i and j are both char. The char i is joined into the string as a character, not as a
        // number.
        for (char i = 9312, j=1; i < 9332; ++i, ++j) {
            circledNumbers[j] = " " + i + " ";
        }

        for(char i = 12881, j=21; i < 12892; ++i, ++j) {
            circledNumbers[j] = " " + i + " ";
        }
    }

    /**
     * These are key names for stored values. The fields are not final, so any code can reassign
     * them.
     */
    public static class PrefKeys{
        public static String userKey = "yjyx_user";
        public static String passwordKey = "yjyx_psw";
        public static String sessionKey = "sessionid";
        public static String appUpdateTimeKey = "app_update_time_xxx";
        public static String appUpdateForceVersionKey = "app_update_force_version";
        public static String appUpdateUrlKey = "app_update_url";
        public static String appUpdateDescKey = "app_update_desc";
        public static String deviceTokenKey = "device_token";
        public static String roleKey = "yjyx_role";
        public static String fetchStudentsTimeKey = "fetch_students_time";
        public static String fetchErrorQuestionListTimeKey = "fetch_error_question_list_time";
        public static String fetchKnowledgeTimeKey = "fetch_knowledge_time";
        public static String parentJobIndexKey = "parent_job_index";
        public static String parentSexChoiceKey = "parent_sex_choice";
        public static String userCheckinTimeKey = "user_checkin_time";
        public static String voiceTypeFileKey = "voice_type_file";
        public static String voiceTypeIndexKey = "voice_type_index";
        public static String versionNameKey = "version_name";
        public static String textbookNameKey = "textbook_name";
        public static String gradeIdKey = "grade_id";
        public static String versionIdKey = "version_id";
        public static String volumeIdKey = "volume_id";
    }
}
