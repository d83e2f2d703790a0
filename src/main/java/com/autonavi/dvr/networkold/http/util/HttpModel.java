/*
 * Plain data holders for server responses: each nested class has public, mutable fields and no
 * methods, and most declare static String constants that spell out key names. Most keys equal the
 * matching field name, but several differ, so a lookup by field name alone can miss a value.
 * BaseModel supplies int code, String message and boolean result to the *Rsp classes that extend
 * it. The other classes stand alone, and several carry their own code/desc/success fields as
 * strings or a boolean. Arrays of one class nest inside another, such as providers in UserInfoRsp
 * or the province-to-city tree under ResponseRoadList.
 */
package com.autonavi.dvr.networkold.http.util;

public class HttpModel {
    /**
     * Outer key names; RoadDownload and ResponseRoadList redeclare the same four strings, and a
     * nested declaration shadows the outer one inside its own class.
     */
    public static final String CODE = "code";
    public static final String DATA = "data";
    public static final String DESC = "desc";
    public static final String SUCCESS = "success";

    /**
     * Shared header for the classes that extend it. code is a primitive int, so it reads 0 until
     * assigned, and Methods.noError counts only 1 as success and 0 as the unknown-error case.
     */
    public static class BaseModel {
        public static final String CODE = "code";
        public static final String MESSAGE = "message";
        public static final String RESULT = "result";
        public int code;
        public String message;
        /**
         * Primitive boolean, so it stays false unless set; it is separate from code, and nothing
         * here keeps the two consistent.
         */
        public boolean result;
    }

    /**
     * DATA here shadows HttpModel.DATA within this class, and both hold "data"; data is a String,
     * unlike the double data in WalletRsp.
     */
    public static class BlackListRsp extends BaseModel {
        public static final String BLACK = "black";
        public static final String DATA = "data";
        public static final String ENGMESSAGE = "engMessage";
        public static final String TIMESTAMP = "timestamp";
        public boolean black;
        public String data;
        public String engMessage;
        public String timestamp;
    }

    /**
     * Every amount and timespan is a primitive double, so a key left unset leaves 0.0, which
     * cannot be told apart from a real zero.
     */
    public static class WalletRsp extends BaseModel {
        public static final String DATA = "data";
        public static final String REG_CASHIN = "reg_cashin";
        public static final String REG_CASHOUT = "reg_cashout";
        public static final String REW_CASHIN = "rew_cashin";
        public static final String REW_CASHOUT = "rew_cashout";
        public static final String TIMESPAN = "timespan";
        public static final String TYPE = "type";
        public static final String USERID = "user_id";
        public static final String VERSION = "version";
        public double data;
        public double reg_cashin;
        public double reg_cashout;
        public double rew_cashin;
        public double rew_cashout;
        public double timespan;
        public int type;
        public String user_id;
        public String version;
    }

    /**
     * SUCCESS is both a key constant and a double field here, and it shadows the outer
     * HttpModel.SUCCESS inside this class.
     */
    public static class AmapWalletRsp extends BaseModel {
        public static final String AVAILABLE = "available";
        public static final String CASHOUTING = "cashouting";
        public static final String CHECKING = "checking";
        public static final String FAILURE = "failure";
        public static final String FREEZE = "freeze";
        public static final String SUCCESS = "success";
        public static final String TOTAL = "total";
        /**
         * WALLET names a key that has no field in this class.
         */
        public static final String WALLET = "wallet";
        public static final String WORDS = "words";
        public double available;
        public double cashouting;
        public double checking;
        public double failure;
        public double freeze;
        public double success;
        public double total;
        public String words;
    }

    /**
     * errorcount and status are kept as Strings, so numeric checks on them need parsing first.
     */
    public static class VerifyCodeRsp extends BaseModel {
        public static final String ERRORCOUNT = "errorcount";
        public static final String STATUS = "status";
        public static final String VERIFYCODE = "verifycode";
        public String errorcount;
        public String status;
        public String verifycode;
    }

    public static class CheckMobileEmailRsp extends BaseModel {
        public static final String TIMESTAMP = "timestamp";
        public static final String VERSION = "version";
        public String timestamp;
        public String version;
    }

    /**
     * Does not extend BaseModel; it is the element type of UserInfoRsp.providers.
     */
    public static class ResponseUserProvider {
        public static final String AUTH_ID = "auth_id";
        public static final String AUTH_USERNAME = "auth_username";
        public static final String PROVIDER = "provider";
        public String auth_id;
        public String auth_username;
        public String provider;
    }

    /**
     * UID and PROFILE name keys that have no field here; the id field goes with the ID constant.
     */
    public static class UserInfoRsp extends BaseModel {
        public static final String ADCODE = "adcode";
        public static final String AVATAR = "avatar";
        public static final String CITYNAME = "cityname";
        public static final String CREDIT = "credit";
        public static final String EMAIL = "email";
        public static final String GENDER = "gender";
        public static final String ID = "id";
        public static final String MOBILE1 = "mobile1";
        public static final String NICKNAME = "nickname";
        public static final String PROFILE = "profile";
        public static final String PROVIDERS = "providers";
        public static final String SOURCE = "source";
        public static final String UID = "uid";
        public static final String USERNAME = "username";
        public String adcode;
        public String avatar;
        public String cityname;
        public String credit;
        public String email;
        public String gender;
        public String id;
        public String mobile1;
        public String nickname;
        /**
         * Stays null until assigned; each element is one ResponseUserProvider.
         */
        public ResponseUserProvider[] providers;
        public String source;
        public String username;
    }

    /**
     * Carries code, desc and success itself rather than extending BaseModel, and code is a String
     * here, not an int.
     */
    public static class RoadDownload {
        public static final String CODE = "code";
        public static final String DATA = "data";
        public static final String DESC = "desc";
        public static final String SUCCESS = "success";
        public String code;
        public String desc;
        public boolean success;
    }

    /**
     * Declares no key constants, only the code/desc/success fields.
     */
    public static class ResponseLockTask {
        public String code;
        public String desc;
        public boolean success;
    }

    /**
     * The six two-letter constants each hold their own name as the key, and no field shares those
     * names, so no key maps to a field here by name.
     */
    public static class ResponseAdcode {
        public static final String CC = "CC";
        public static final String CN = "CN";
        public static final String PC = "PC";
        public static final String PN = "PN";
        public static final String TC = "TC";
        public static final String TN = "TN";
        public String cityCode;
        public String cityName;
        public String code;
        public String desc;
        public String districtCode;
        public String districtName;
        public String provinceCode;
        public String provinceName;
        public boolean success;
    }

    /**
     * The constant names differ from their keys: INFO holds "desc" and RESULT holds "success",
     * which match the desc and success fields; success is a String here.
     */
    public static class ResponseSetTaskStatusResult {
        public static final String CODE = "code";
        public static final String INFO = "desc";
        public static final String RESULT = "success";
        public static final String TID = "tid";
        public String code;
        public String desc;
        public String success;
        public String tid;
    }

    /**
     * Element type of ResponseLegendList.allLegend.
     */
    public static class ResponseLegend {
        public static final String COLOR = "color";
        public static final String PRICE = "price";
        public static final String TASKLEVEL = "taskLevel";
        public static final String URLONE = "urlOne";
        public static final String URLTWO = "urlTwo";
        public String color;
        public double price;
        public int taskLevel;
        public String urlOne;
        public String urlTwo;
    }

    /**
     * LIST names the key, while the array field is allLegend; count is a separate int, and nothing
     * here keeps it equal to allLegend.length.
     */
    public static class ResponseLegendList {
        public static final String COUNT = "count";
        public static final String LIST = "list";
        public ResponseLegend[] allLegend;
        public String code;
        public int count;
        public String err;
        public boolean rtn;
    }

    /**
     * LAT holds the key "centerY" and LON holds "centerX", so these keys do not match the lat and
     * lon field names; TASK_ID and TASK_NAME likewise map to the plain keys id and name.
     */
    public static class SingleTaskArea {
        public static final String DISTANCE = "distance";
        public static final String LAT = "centerY";
        public static final String LON = "centerX";
        public static final String SDIS = "sdis";
        public static final String TASK_ID = "id";
        public static final String TASK_NAME = "name";
        public static final String XYS = "xys";
        public double distance;
        public String id;
        public double lat;
        public double lon;
        public String name;
        public double sdis;
        /**
         * Flat double array; its length and layout are not checked here.
         */
        public double[] xys;
    }

    /**
     * RESULT holds "rt", which matches the rt field, and DATA names the key beside the taskArea
     * array.
     */
    public static class ResponseTaskAreaList {
        public static final String DATA = "data";
        public static final String RESULT = "rt";
        public String code;
        public String desc;
        public String rt;
        public String success;
        public SingleTaskArea[] taskArea;
    }

    public static class ResponseTaskArea {
        public static final String XYS = "xys";
        public static final String X_CROOD = "x_crood";
        public static final String Y_CROOD = "y_crood";
        public String code;
        public String desc;
        public String success;
        public double x_crood;
        public double[] xys;
        public double y_crood;
        /**
         * Starts at -1 rather than the default 0, so a pid that was never set can be told from a
         * real 0; every other field keeps its Java default.
         */
        public int pid = -1;
    }

    /**
     * Element type of SinglePersonTask.citys; it declares no key constants.
     */
    public static class ResponseTaskCity {
        public String adcode;
        public String cityName;
    }

    /**
     * Constants prefixed TASK_ map to the plain keys adcode, city, id, name and so on, and
     * PREINCOM holds "preincome"; citys has no key constant.
     */
    public static class SinglePersonTask {
        public static final String ADDDATE = "adddate";
        public static final String ASSESS_STATUS = "assessstatus";
        public static final String CHECKDATE = "checkdate";
        public static final String CONTACTS = "contacts";
        public static final String END_DATE = "enddate";
        public static final String ERRORINFO = "errorinfo";
        public static final String MEXP = "mexp";
        public static final String PREINCOM = "preincome";
        public static final String PROGRESS = "progress";
        public static final String REALINCOME = "realincome";
        public static final String TASK_ADCODE = "adcode";
        public static final String TASK_CITY = "city";
        public static final String TASK_CLASSES = "taskclasses";
        public static final String TASK_FINISHED = "finished";
        public static final String TASK_ID = "id";
        public static final String TASK_NAME = "name";
        public static final String TASK_PASS = "pass";
        public static final String TASK_STATUS = "status";
        public static final String TASK_TOTAL = "total";
        public static final String XYS = "xys";
        public static final String X_CROOD = "x_crood";
        public static final String Y_CROOD = "y_crood";
        public String adddate;
        public int assessstatus;
        public String checkdate;
        public String city;
        public ResponseTaskCity[] citys;
        public String contacts;
        public String enddate;
        public String errorinfo;
        public double finished;
        public String id;
        public double mexp;
        public String name;
        public double pass;
        public double preincome;
        public double progress;
        public double realincome;
        public int status;
        public int taskclasses;
        public double total;
        public double x_crood;
        public double[] xys;
        public double y_crood;
    }

    /**
     * Declares RESULT as "rt" but has no rt field, unlike ResponseTaskAreaList.
     */
    public static class ResponseTaskPackage {
        public static final String DATA = "data";
        public static final String RESULT = "rt";
        public String code;
        public String desc;
        public SinglePersonTask[] personTask;
        public String success;
    }

    /**
     * rtn is an int here, while ResponseLegendList.rtn is a boolean and other "rtn" keys feed
     * String result fields.
     */
    public static class CommonTaskDTO {
        public static final String FAILURE_LENGTH = "failureLength";
        public static final String GOING_LENGTH = "goingLength";
        public static final String RETURN = "rtn";
        public static final String SCORE = "score";
        public static final String SUCCESS_LENGTH = "successLength";
        public double failureLength;
        public double goingLength;
        public int rtn;
        public double score;
        public double successLength;
    }

    /**
     * data is an array of CommonTaskDTO, whereas the data field in most other classes here is a
     * String or a double.
     */
    public static class ResponseCommonTask {
        public static final String DATA = "data";
        public String code;
        public CommonTaskDTO[] data;
        public String desc;
        public String success;
    }

    public static class SingleMessage {
        public static final String MESSAGE = "message";
        public static final String USER = "user";
        public String message;
        public String user;
    }

    /**
     * Holds both a String data and the allMessage array; DATA names the one key constant for them.
     */
    public static class ResponseMessage {
        public static final String DATA = "data";
        public static final String RESULT = "result";
        public SingleMessage[] allMessage;
        public String data;
        public String result;
    }

    /**
     * The keys are snake case (client_ver, force_update) while the fields are camel case, and
     * forceUpdate is a String, not a boolean.
     */
    public static class ResponseVersion {
        public static final String CLIENT_VER = "client_ver";
        public static final String FORCE_UPDATE = "force_update";
        public static final String RELEASE_NOTES = "release_notes";
        public static final String RESULT = "result";
        public static final String UPDATE_TIME = "update_time";
        public static final String URL = "url";
        public String clientVer;
        public String forceUpdate;
        public String releaseNotes;
        public String result;
        public String updateTime;
        public String url;
    }

    /**
     * centerX and centerY are boxed Doubles, so they stay null when unset, unlike the primitive
     * doubles elsewhere; AMAPCITYTWO holds "amapcity2" while the field is amapcity.
     */
    public static class ResponseRoadCity {
        public static final String ADCODE = "adcode";
        public static final String AMAPCITYTWO = "amapcity2";
        public static final String CENTERX = "centerX";
        public static final String CENTERY = "centerY";
        public static final String NAME = "name";
        public static final String SIZE = "size";
        public static final String TASKSTAT = "taskstat";
        public static final String VERSION = "version";
        public String adcode;
        public String amapcity;
        public Double centerX;
        public Double centerY;
        public String name;
        public String size;
        public String taskstat;
        public String version;
    }

    /**
     * cities is a String kept alongside the allCity array; the two are not linked here.
     */
    public static class ResponseRoadProvince {
        public static final String CITIES = "cities";
        public static final String PRONAME = "proname";
        public ResponseRoadCity[] allCity;
        public String cities;
        public String proname;
    }

    /**
     * ROADLIST_UPDATE_RESULT holds "rtn", and the matching field is result.
     */
    public static class ResponseRoadListUpdate {
        public static final String DATA = "data";
        public static final String ROADLIST_UPDATE_RESULT = "rtn";
        public String data;
        public String result;
        public ResponseRoadCity[] updateCity;
    }

    /**
     * Top of the tree: allPro holds provinces, and each one holds its cities in allCity.
     */
    public static class ResponseRoadList {
        public static final String CODE = "code";
        public static final String DATA = "data";
        public static final String DESC = "desc";
        public static final String SUCCESS = "success";
        public ResponseRoadProvince[] allPro;
        public String code;
        public String data;
        public String desc;
        public String success;
    }

    /**
     * SCORES holds "score" for the allUserScore array, and count is a String, separate from the
     * array length.
     */
    public static class ResponseAllScoreInfo {
        public static final String COUNT = "count";
        public static final String SCORES = "score";
        public static final String SCORE_RESULT = "rtn";
        public ResponseScoreInfo[] allUserScore;
        public String count;
        public String result;
    }

    /**
     * Element type of ResponseAllScoreInfo.allUserScore; every value, score included, is a String.
     */
    public static class ResponseScoreInfo {
        public static final String MILEAGE = "mileage";
        public static final String SCORE = "score";
        public static final String USER_NAME = "userName";
        public String mileage;
        public String score;
        public String userName;
    }

    /**
     * The length fields are Strings here, whereas CommonTaskDTO holds the same keys as doubles.
     */
    public static class ResponseSingleScoreInfo {
        public static final String ERR = "err";
        public static final String FAILURELENGTH = "failureLength";
        public static final String GOINGLENGTH = "goingLength";
        public static final String SCORE = "score";
        public static final String SCORE_RESULT = "rtn";
        public static final String SUCCESSLENGTH = "successLength";
        public String code;
        public String desc;
        public String err;
        public String failureLength;
        public String goingLength;
        public String result;
        public String score;
        public String success;
        public String successLength;
    }

    /**
     * Has no key constants; isSuccess and loginInfo are set directly.
     */
    public static class LoginInfo {
        public boolean isSuccess;
        public String loginInfo;
    }
}
