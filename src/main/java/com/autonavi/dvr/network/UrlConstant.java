/*
 * Holds every server address the network code calls, grouped by feature into static nested classes
 * that are never instantiated. Each class declares a private testing URL and a production URL side
 * by side, then exposes a constant assigned from the production one, so callers read addresses
 * such as UrlConstant.Upload.SYSTEM_TIME and never choose a host themselves. Testing values use
 * plain http on the -test hosts, while production values use https. Base keeps only host roots.
 * None of the other classes builds its URLs from those roots; each spells out its full address.
 */
package com.autonavi.dvr.network;

/**
 * Outer holder with no fields or methods of its own. It exists only to namespace the nested
 * classes, so a reference always names both levels, for example UrlConstant.Login.LOGIN_AMAP.
 */
public class UrlConstant {

    /**
     * Machine-related endpoints. Three of them live on the service host, but REPORT_DEVICE goes to
     * the account host, so moving hosts means editing two host names in this class.
     */
    public static class Device {
        /**
         * Each endpoint here and in every sibling class comes as a _TESTING and _PRODUCTION pair
         * that differ only in scheme and host; the path after the host is identical. To aim one
         * endpoint at the test server, reassign its exposed constant below to the _TESTING twin
         * rather than editing the literal.
         */
        private static final String BASE_DEVICE_UPLOAD_TESTING = "http://service-test.example/api/updateMachine.do";
        private static final String BASE_DEVICE_UPLOAD_PRODUCTION = "https://service.example/api/updateMachine.do";

        private static final String DEVICE_MODEL_TESTING = "http://service-test.example/openapi/isInvalideDevice";
        private static final String DEVICE_MODEL_PRODUCTION = "https://service.example/openapi/isInvalideDevice";

        private static final String BASE_UPDATE_ROOT_MACHINE_TESTING = "http://service-test.example/api/updateRootMachine";
        private static final String BASE_UPDATE_ROOT_MACHINE_PRODUCTION = "https://service.example/api/updateRootMachine";

        /**
         * The only Device address on the account host; its path sits under /ws/auth like the Login
         * endpoints, not under /api or /openapi.
         */
        private static final String REPORT_DEVICE_TESTING = "http://account-test.example/ws/auth/user-device";
        private static final String REPORT_DEVICE_PRODUCTION = "https://account.example/ws/auth/user-device";

        /**
         * These exposed constants are compile-time constants (static final String set from a
         * constant expression), so javac copies the literal into every class that reads them.
         * After changing one, rebuild the callers as well or they keep the old address. With no
         * access modifier they are readable only inside com.autonavi.dvr.network.
         */
        static final String UPDATE_ROOT_MACHINE = BASE_UPDATE_ROOT_MACHINE_PRODUCTION;
        static final String BASE_DEVICE_UPLOAD = BASE_DEVICE_UPLOAD_PRODUCTION;
        static final String REPORT_DEVICE = REPORT_DEVICE_PRODUCTION;


        /**
         * Public, unlike the other three Device constants, so code outside the network package can
         * read this address directly.
         */
        public static final String DEVICE_MODEL = DEVICE_MODEL_PRODUCTION;
    }

    /**
     * Contract and invitation addresses. The check, enroll and discard invitation endpoints and
     * PACKAGE are package-private, so only network-package code can reach them; MY_LANDLORD_URL
     * alone is public.
     */
    public static class Landlord {
        private static final String MY_LANDLORD_URL_TESTING = "http://service-test.example/api/getUserContractStatsInfo";
        private static final String MY_LANDLORD_URL_PRODUCTION = "https://service.example/api/getUserContractStatsInfo";

        private static final String CHECK_INVITATION_TESTING = "http://service-test.example/api/getUserContractInviteInfo";
        private static final String CHECK_INVITATION_PRODUCTION = "https://service.example/api/getUserContractInviteInfo";

        private static final String ENROLL_INVITATION_TESTING = "http://service-test.example/api/acceptInvite";
        private static final String ENROLL_INVITATION_PRODUCTION = "https://service.example/api/acceptInvite";

        private static final String DISCARD_INVITATION_TESTING = "http://service-test.example/api/discardInvite";
        private static final String DISCARD_INVITATION_PRODUCTION = "https://service.example/api/discardInvite";

        private static final String PACKAGE_TESTING = "http://service-test.example/api/getContractPackage";
        private static final String PACKAGE_PRODUCTION = "https://service.example/api/getContractPackage";

        /**
         * Public, so classes outside the package can read it; it also inlines into them at compile
         * time.
         */
        public static final String MY_LANDLORD_URL = MY_LANDLORD_URL_PRODUCTION;

        /**
         * Package-private; only request code inside com.autonavi.dvr.network can read it.
         */
        static final String CHECK_INVITATION = CHECK_INVITATION_PRODUCTION;

        static final String ENROLL_INVITATION = ENROLL_INVITATION_PRODUCTION;

        static final String DISCARD_INVITATION = DISCARD_INVITATION_PRODUCTION;

        static final String PACKAGE = PACKAGE_PRODUCTION;
    }

    /**
     * Two feedback addresses: one that returns the error types offered to the user and one that
     * receives the feedback itself. The second uses an /openapi path and the first an /api path.
     */
    public static class Feedback {
        private static final String FEEDBACK_TYPES_TESTING = "http://service-test.example/api/getAppFeedbackErrorTypes";
        private static final String FEEDBACK_TYPES_PRODUCTION = "https://service.example/api/getAppFeedbackErrorTypes";

        private static final String FEEDBACK_URL_TESTING = "http://service-test.example/openapi/feedback";
        private static final String FEEDBACK_URL_PRODUCTION = "https://service.example/openapi/feedback";

        /**
         * Public, while FEEDBACK_TYPES below is package-private, so outside code can post to this
         * address but cannot read the type-list one.
         */
        public static final String FEEDBACK_URL = FEEDBACK_URL_PRODUCTION;

        static final String FEEDBACK_TYPES = FEEDBACK_TYPES_PRODUCTION;
    }

    /**
     * Upload support addresses, all four public. Two return upload tokens, one reports a finished
     * upload, and one returns the server's date, which callers can use in place of the device
     * clock.
     */
    public static class Upload {
        /**
         * The token and callback paths sit under /ccsservice/openapi, a different prefix from the
         * other /openapi endpoints on the same host; keep that prefix when copying or editing
         * them.
         */
        private static final String OSS_TOKEN_TESTING = "http://service-test.example/ccsservice/openapi/getStsToken";
        private static final String OSS_TOKEN_PRODUCTION = "https://service.example/ccsservice/openapi/getStsToken";

        /**
         * Same path prefix as OSS_TOKEN but a different final segment, so the two are separate
         * endpoints and both stay exposed below.
         */
        private static final String OSS_TOKEN_NEW_TESTING = "http://service-test.example/ccsservice/openapi/getEncryptedStsToken";
        private static final String OSS_TOKEN_NEW_PRODUCTION = "https://service.example/ccsservice/openapi/getEncryptedStsToken";

        private static final String UPLOAD_CALLBACK_TESTING = "http://service-test.example/ccsservice/openapi/completeUpload";
        private static final String UPLOAD_CALLBACK_PRODUCTION = "https://service.example/ccsservice/openapi/completeUpload";

        /**
         * The sysdate path has no /ccsservice prefix even though it is grouped with the upload
         * addresses.
         */
        private static final String SYSTEM_TIME_TESTING = "http://service-test.example/openapi/sysdate";
        private static final String SYSTEM_TIME_PRODUCTION = "https://service.example/openapi/sysdate";

        /**
         * All four Upload constants are public, so classes outside the network package may read
         * any of them.
         */
        public static final String OSS_TOKEN_NEW = OSS_TOKEN_NEW_PRODUCTION;

        public static final String OSS_TOKEN = OSS_TOKEN_PRODUCTION;

        public static final String UPLOAD_CALLBACK = UPLOAD_CALLBACK_PRODUCTION;

        public static final String SYSTEM_TIME = SYSTEM_TIME_PRODUCTION;
    }

    /**
     * App-level addresses. UPGRADE_URL and HOST_BUCK_URL are .do API calls and GET_QQ_GROUP_URL an
     * /openapi call, while the share, guide, cash guide and RECOMMEN_PHONETYPE entries end in
     * .html and are web pages rather than data endpoints.
     */
    public static class App {
        private static final String UPGRADE_URL_TESTING = "http://service-test.example/api/app/upgrade.do";
        private static final String UPGRADE_URL_PRODUCTION = "https://service.example/api/app/upgrade.do";

        private static final String HOST_BUCK_URL_TESTING = "http://service-test.example/api/app/bannerQuery.do";
        private static final String HOST_BUCK_URL_PRODUCTION = "https://service.example/api/app/bannerQuery.do";

        /**
         * The page addresses point at static .html files under /html, so changing one changes
         * which page is shown, not which API answers.
         */
        private static final String SHAREURL_TESTING = "http://service-test.example/html/dl/index.html";
        private static final String SHAREURL_PRODUCTION = "https://service.example/html/dl/index.html";

        private static final String NEW_GUIDE_URL_TESTING = "http://service-test.example/html/xsgl/index.html";
        private static final String NEW_GUIDE_URL_PRODUCTION = "https://service.example/html/xsgl/index.html";

        private static final String CASH_GUID_URL_TESTING = "http://service-test.example/html/xsgl/txcz/txcz.html";
        private static final String CASH_GUID_URL_PRODUCTION = "https://service.example/html/xsgl/txcz/txcz.html";

        private static final String RECOMMEN_PHONETYPE_TESTING = "http://service-test.example/html/tjjx/index.html";
        private static final String RECOMMEN_PHONETYPE_PRODUCTION = "https://service.example/html/tjjx/index.html";

        /**
         * Named GET_QQ_GROUP_URL; the path is /openapi/getQqGroup.
         */
        private static final String GET_QQ_GROUP_URL_TESTING = "http://service-test.example/openapi/getQqGroup";
        private static final String GET_QQ_GROUP_URL_PRODUCTION = "https://service.example/openapi/getQqGroup";

        /**
         * Every App constant is public, unlike most other groups, so any class may read these
         * addresses; each still inlines at compile time.
         */
        public static final String SHAREURL = SHAREURL_PRODUCTION;
        public static final String GET_QQ_GROUP_URL = GET_QQ_GROUP_URL_PRODUCTION;
        public static final String HOST_BUCK_URL = HOST_BUCK_URL_PRODUCTION;
        public static final String UPGRADE_URL = UPGRADE_URL_PRODUCTION;
        public static final String NEW_GUIDE_URL = NEW_GUIDE_URL_PRODUCTION;
        public static final String CASH_GUID_URL = CASH_GUID_URL_PRODUCTION;
        public static final String RECOMMEN_PHONETYPE = RECOMMEN_PHONETYPE_PRODUCTION;
    }

    /**
     * User-specific queries: rank, wallet, discarded packages, collection progress, delay check
     * and identity check. Only the rank and discard-list paths end in .do.
     */
    public static class UserInfo {
        private static final String RANK_FINISHRAT_LIST_TESTING = "http://service-test.example/api/getUserRankInfo.do";
        private static final String RANK_FINISHRAT_LIST_PRODUCTION = "https://service.example/api/getUserRankInfo.do";

        private static final String USER_WALLET_TESTING = "http://service-test.example/openapi/getCash";
        private static final String USER_WALLET_PRODUCTION = "https://service.example/openapi/getCash";

        private static final String USER_DISCARD_LIST_TESTING = "http://service-test.example/api/getDiscardPackList.do";
        private static final String USER_DISCARD_LIST_PRODUCTION = "https://service.example/api/getDiscardPackList.do";

        private static final String EXECUTE_PROGRESS_TESTING = "http://service-test.example/api/getCollectProgressByUser";
        private static final String EXECUTE_PROGRESS_PRODUCTION = "https://service.example/api/getCollectProgressByUser";

        private static final String DELAY_CHECK_TIME_TESTING = "http://service-test.example/api/checkDelayCollect";
        private static final String DELAY_CHECK_TIME_PRODUCTION = "https://service.example/api/checkDelayCollect";

        private static final String IDENTITY_CHECK_TESTING = "http://service-test.example/api/identityCheck";
        private static final String IDENTITY_CHECK_PRODUCTION = "https://service.example/api/identityCheck";

        /**
         * All six are package-private, so only code in com.autonavi.dvr.network can issue these
         * requests.
         */
        static final String RANK_FINISHRAT_LIST = RANK_FINISHRAT_LIST_PRODUCTION;
        static final String USER_WALLET = USER_WALLET_PRODUCTION;
        static final String USER_DISCARD_LIST = USER_DISCARD_LIST_PRODUCTION;
        static final String EXECUTE_PROGRESS = EXECUTE_PROGRESS_PRODUCTION;
        static final String DELAY_CHECK_TIME = DELAY_CHECK_TIME_PRODUCTION;
        static final String IDENTITY_CHECK = IDENTITY_CHECK_PRODUCTION;
    }

    /**
     * Offline data addresses. Two paths sit under /api/cityRoad, two are .do calls, and the
     * download and LEGEND addresses use /openapi.
     */
    public static class Offline {
        private static final String OFFLINE_ROAD_DOWNLOAD_TESTING = "http://service-test.example/openapi/appdown";
        private static final String OFFLINE_ROAD_DOWNLOAD_PRODUCTION = "https://service.example/openapi/appdown";

        private static final String PROVINCE_CITIES_LIST_TESTING = "http://service-test.example/api/cityRoad/appver";
        private static final String PROVINCE_CITIES_LIST_PRODUCTION = "https://service.example/api/cityRoad/appver";

        private static final String OFFLINE_TASK_TESTING = "http://service-test.example/api/getOfflineTask.do";
        private static final String OFFLINE_TASK_PRODUCTION = "https://service.example/api/getOfflineTask.do";

        private static final String LOCKED_ROAD_TESTING = "http://service-test.example/api/getLockedRoadByPid.do";
        private static final String LOCKED_ROAD_PRODUCTION = "https://service.example/api/getLockedRoadByPid.do";

        private static final String OFFLINE_ROAD_UPDATE_TESTING = "http://service-test.example/api/cityRoad/verupdate";
        private static final String OFFLINE_ROAD_UPDATE_PRODUCTION = "https://service.example/api/cityRoad/verupdate";

        private static final String LEGEND_TESTING = "http://service-test.example/openapi/getAllLadderPrices";
        private static final String LEGEND_PRODUCTION = "https://service.example/openapi/getAllLadderPrices";

        /**
         * The only public Offline constant; the other five are package-private.
         */
        public static final String OFFLINE_ROAD_DOWNLOAD = OFFLINE_ROAD_DOWNLOAD_PRODUCTION;

        static final String PROVINCE_CITIES_LIST = PROVINCE_CITIES_LIST_PRODUCTION;
        static final String OFFLINE_TASK = OFFLINE_TASK_PRODUCTION;
        static final String LOCKED_ROAD = LOCKED_ROAD_PRODUCTION;
        static final String OFFLINE_ROAD_UPDATE = OFFLINE_ROAD_UPDATE_PRODUCTION;
        static final String LEGEND = LEGEND_PRODUCTION;
    }

    /**
     * Account addresses, every one on the account host rather than the service host. All but the
     * provider login live under /ws/auth; the provider login and logout use /ws/pp paths.
     */
    public static class Login {
        private static final String REGISTER_USER_TESTING = "http://account-test.example/ws/auth/user-register";
        private static final String REGISTER_USER_PRODUCTION = "https://account.example/ws/auth/user-register";

        private static final String LOGIN_AMAP_TESTING = "http://account-test.example/ws/auth/user-login";
        private static final String LOGIN_AMAP_PRODUCTION = "https://account.example/ws/auth/user-login";

        /**
         * The path ends in /v2, so the version segment is part of the address and must be kept if
         * the host changes.
         */
        private static final String LOGIN_TAOBAO_TESTING = "http://account-test.example/ws/pp/provider/login/taobao/v2";
        private static final String LOGIN_TAOBAO_PRODUCTION = "https://account.example/ws/pp/provider/login/taobao/v2";

        private static final String CHECK_MOBILE_OR_EMAIL_TESTING = "http://account-test.example/ws/auth/check-mobile-email";
        private static final String CHECK_MOBILE_OR_EMAIL_PRODUCTION = "https://account.example/ws/auth/check-mobile-email";

        private static final String GET_VERIFICATION_CODE_TESTING = "http://account-test.example/ws/auth/request-verifycode";
        private static final String GET_VERIFICATION_CODE_PRODUCTION = "https://account.example/ws/auth/request-verifycode";

        private static final String CHECK_VERIFICATION_CODE_TESTING = "http://account-test.example/ws/auth/check-verifycode";
        private static final String CHECK_VERIFICATION_CODE_PRODUCTION = "https://account.example/ws/auth/check-verifycode";

        private static final String RESET_PASSWORD_TESTING = "http://account-test.example/ws/auth/verify-reset-password";
        private static final String RESET_PASSWORD_PRODUCTION = "https://account.example/ws/auth/verify-reset-password";

        private static final String LOGOUT_TESTING = "http://account-test.example/ws/pp/account/logout";
        private static final String LOGOUT_PRODUCTION = "https://account.example/ws/pp/account/logout";

        /**
         * Public, while the other seven Login constants are package-private, so only this login
         * address is readable outside the network package.
         */
        public static final String LOGIN_AMAP = LOGIN_AMAP_PRODUCTION;

        static final String RESET_PASSWORD = RESET_PASSWORD_PRODUCTION;

        static final String REGISTER_USER = REGISTER_USER_PRODUCTION;

        static final String LOGIN_TAOBAO = LOGIN_TAOBAO_PRODUCTION;

        static final String CHECK_MOBILE_OR_EMAIL = CHECK_MOBILE_OR_EMAIL_PRODUCTION;

        static final String GET_VERIFICATION_CODE = GET_VERIFICATION_CODE_PRODUCTION;

        static final String CHECK_VERIFICATION_CODE = CHECK_VERIFICATION_CODE_PRODUCTION;

        static final String LOGOUT = LOGOUT_PRODUCTION;
    }

    /**
     * Two activity addresses: an .html page and an /openapi query. Here each exposed constant sits
     * directly after its own pair instead of after all the pairs as in the other classes.
     */
    public static class ActivityPage {
        private static final String ACTIVITY_TESTING = "http://service-test.example/activities/index.html";
        private static final String ACTIVITY_PRODUCTION = "https://service.example/activities/index.html";

        /**
         * Public, so outside code can open this page address.
         */
        public static final String ACTIVITY = ACTIVITY_PRODUCTION;

        private static final String ACTIVITY_CITYS_TESTING = "http://service-test.example/openapi/activity/getActivityCity";
        private static final String ACTIVITY_CITYS_PRODUCTION = "https://service.example/openapi/activity/getActivityCity";

        /**
         * Public as well; both ActivityPage constants are readable outside the package.
         */
        public static final String ACTIVITY_CITYS = ACTIVITY_CITYS_PRODUCTION;
    }

    /**
     * Package lookups and taking. ON_LINE_MILES and TAKE_PACKAGE use /openapi, the other four use
     * /api paths.
     */
    public static class Package {
        private static final String ON_LINE_MILES_TESTING = "http://service-test.example/openapi/getOnlineMiles";
        private static final String ON_LINE_MILES_PRODUCTION = "https://service.example/openapi/getOnlineMiles";

        private static final String TAKE_PACKAGE_TESTING = "http://service-test.example/openapi/takePackages";
        private static final String TAKE_PACKAGE_PRODUCTION = "https://service.example/openapi/takePackages";

        private static final String ALL_PACKAGE_CITY_TESTING = "http://service-test.example/api/getPackagesBycityA.do";
        private static final String ALL_PACKAGE_CITY_PRODUCTION = "https://service.example/api/getPackagesBycityA.do";

        private static final String ALL_CITY_PACK_INFO_TESTING = "http://service-test.example/api/getAllCityTaskPackInfoA.do";
        private static final String ALL_CITY_PACK_INFO_PRODUCTION = "https://service.example/api/getAllCityTaskPackInfoA.do";

        private static final String CITY_BOUND_TESTING = "http://service-test.example/api/getCityGeomByAdcodeA.do";
        private static final String CITY_BOUND_PRODUCTION = "https://service.example/api/getCityGeomByAdcodeA.do";

        private static final String GET_SINGLE_PACKAGE_DETAIL_TESTING = "http://service-test.example/api/getPackageDetailForAppIndexClick";
        private static final String GET_SINGLE_PACKAGE_DETAIL_PRODUCTION = "https://service.example/api/getPackageDetailForAppIndexClick";

        /**
         * All six are package-private, so only network-package code can request them.
         */
        static final String ON_LINE_MILES = ON_LINE_MILES_PRODUCTION;
        static final String TAKE_PACKAGE = TAKE_PACKAGE_PRODUCTION;
        static final String ALL_PACKAGE_CITY = ALL_PACKAGE_CITY_PRODUCTION;
        static final String ALL_CITY_PACK_INFO = ALL_CITY_PACK_INFO_PRODUCTION;
        static final String CITY_BOUND = CITY_BOUND_PRODUCTION;
        static final String GET_SINGLE_PACKAGE_DETAIL = GET_SINGLE_PACKAGE_DETAIL_PRODUCTION;
    }


    /**
     * Addresses used while running tasks: fetch, lock, road attribute, file report, task status by
     * id, and the lookup named ADCODE.
     */
    public static class TaskExecution {
        private static final String TASK_LIST_TESTING = "http://service-test.example/openapi/taskfetch";
        private static final String TASK_LIST_PRODUCTION = "https://service.example/openapi/taskfetch";

        private static final String TASK_LOCK_TESTING = "http://service-test.example/openapi/taskLock";
        private static final String TASK_LOCK_PRODUCTION = "https://service.example/openapi/taskLock";

        private static final String ATTR_TESTING = "http://service-test.example/openapi/getRoadAttribute";
        private static final String ATTR_PRODUCTION = "https://service.example/openapi/getRoadAttribute";

        private static final String UPLOAD_FILENAME_TESTING = "http://service-test.example/openapi/trkfileReport";
        private static final String UPLOAD_FILENAME_PRODUCTION = "https://service.example/openapi/trkfileReport";

        private static final String TASK_LIST_STATUS_TESTING = "http://service-test.example/api/getTaskInfoByPid.do";
        private static final String TASK_LIST_STATUS_PRODUCTION = "https://service.example/api/getTaskInfoByPid.do";

        private static final String ADCODE_TESTING = "http://service-test.example/api/getCountryByXY.do";
        private static final String ADCODE_PRODUCTION = "https://service.example/api/getCountryByXY.do";

        /**
         * UPLOAD_FILENAME is the only public TaskExecution constant; the rest are package-private.
         */
        public static final String UPLOAD_FILENAME = UPLOAD_FILENAME_PRODUCTION;

        static final String TASK_LIST = TASK_LIST_PRODUCTION;
        static final String TASK_LOCK = TASK_LOCK_PRODUCTION;
        static final String ATTR = ATTR_PRODUCTION;
        static final String TASK_LIST_STATUS = TASK_LIST_STATUS_PRODUCTION;
        static final String ADCODE = ADCODE_PRODUCTION;
    }

    /**
     * Task package lifecycle and review addresses, fourteen exposed in all. The paths mix
     * /openapi, /api and .do forms, so copy each one exactly when changing hosts.
     */
    public static class TaskPackage {
        private static final String MY_TASK_PACKAGE_TESTING = "http://service-test.example/openapi/getPackageInfosByUser";
        private static final String MY_TASK_PACKAGE_PRODUCTION = "https://service.example/openapi/getPackageInfosByUser";

        private static final String SUBMIT_TASK_PACKAGE_TESTING = "http://service-test.example/openapi/taskassessupdate";
        private static final String SUBMIT_TASK_PACKAGE_PRODUCTION = "https://service.example/openapi/taskassessupdate";

        private static final String GET_TASK_PACKAGE_ASSESS_DETAIL_TESTING = "http://service-test.example/api/getAuditStaticInfo.do";
        private static final String GET_TASK_PACKAGE_ASSESS_DETAIL_PRODUCTION = "https://service.example/api/getAuditStaticInfo.do";

        /**
         * Income details come from two endpoints: getSettleDetails here and getStepSettleDetails
         * below, which are distinct paths and both stay exposed.
         */
        private static final String GET_TASK_PACKAGE_INCOME_DETAIL_TESTING = "http://service-test.example/openapi/getSettleDetails";
        private static final String GET_TASK_PACKAGE_INCOME_DETAIL_PRODUCTION = "https://service.example/openapi/getSettleDetails";

        private static final String DISCARD_TASK_PACKAGE_TESTING = "http://service-test.example/openapi/discardPackages";
        private static final String DISCARD_TASK_PACKAGE_PRODUCTION = "https://service.example/openapi/discardPackages";

        private static final String RETAKE_TASK_PACKAGE_TESTING = "http://service-test.example/openapi/reTakePackages";
        private static final String RETAKE_TASK_PACKAGE_PRODUCTION = "https://service.example/openapi/reTakePackages";

        private static final String CHECK_SUBMIT_TASK_PACKAGE_TESTING = "http://service-test.example/openapi/taskpakagecommitcheck";
        private static final String CHECK_SUBMIT_TASK_PACKAGE_PRODUCTION = "https://service.example/openapi/taskpakagecommitcheck";

        private static final String COMMON_TASK_TRACK_INFO_TESTING = "http://service-test.example/openapi/trackinfo";
        private static final String COMMON_TASK_TRACK_INFO_PRODUCTION = "https://service.example/openapi/trackinfo";

        private static final String COMMON_TASK_INFO_TESTING = "http://service-test.example/openapi/userscorenormal";
        private static final String COMMON_TASK_INFO_PRODUCTION = "https://service.example/openapi/userscorenormal";

        private static final String CHECK_TO_BE_IN_BLACK_LIST_TESTING = "http://service-test.example/api/isBeBlackList.do";
        private static final String CHECK_TO_BE_IN_BLACK_LIST_PRODUCTION = "https://service.example/api/isBeBlackList.do";

        private static final String DELAY_TASK_PACKAGE_TESTING = "http://service-test.example/api/delayPackage.do";
        private static final String DELAY_TASK_PACKAGE_PRODUCTION = "https://service.example/api/delayPackage.do";

        private static final String GET_TASK_PACKAGE_INCOME_NEW_DETAIL_TESTING = "http://service-test.example/openapi/getStepSettleDetails";
        private static final String GET_TASK_PACKAGE_INCOME_NEW_DETAIL_PRODUCTION = "https://service.example/openapi/getStepSettleDetails";

        private static final String UNREAD_IMAGE_COUNT_TESTING = "http://service-test.example/api/countAuditImage";
        private static final String UNREAD_IMAGE_COUNT_PRODUCTION = "https://service.example/api/countAuditImage";

        private static final String LIST_INVALID_AUDIT_IMAGE_TESTING = "http://service-test.example/api/listInvalidAuditImage";
        private static final String LIST_INVALID_AUDIT_IMAGE_PRODUCTION = "https://service.example/api/listInvalidAuditImage";

        private static final String ERROR_BIGPIC_TESTING = "http://service-test.example/openapi/getauditpics.do";
        private static final String ERROR_BIGPIC_PRODUCTION = "https://service.example/openapi/getauditpics.do";

        /**
         * ERROR_BIGPIC is the only public TaskPackage constant and the only one declared before
         * the package-private block.
         */
        public static final String ERROR_BIGPIC = ERROR_BIGPIC_PRODUCTION;

        /**
         * Package-private; these thirteen addresses are readable only inside
         * com.autonavi.dvr.network.
         */
        static final String MY_TASK_PACKAGE = MY_TASK_PACKAGE_PRODUCTION;
        static final String SUBMIT_TASK_PACKAGE = SUBMIT_TASK_PACKAGE_PRODUCTION;
        static final String GET_TASK_PACKAGE_ASSESS_DETAIL = GET_TASK_PACKAGE_ASSESS_DETAIL_PRODUCTION;
        static final String GET_TASK_PACKAGE_INCOME_DETAIL = GET_TASK_PACKAGE_INCOME_DETAIL_PRODUCTION;
        static final String DISCARD_TASK_PACKAGE = DISCARD_TASK_PACKAGE_PRODUCTION;
        static final String RETAKE_TASK_PACKAGE = RETAKE_TASK_PACKAGE_PRODUCTION;
        static final String CHECK_SUBMIT_TASK_PACKAGE = CHECK_SUBMIT_TASK_PACKAGE_PRODUCTION;
        static final String COMMON_TASK_TRACK_INFO = COMMON_TASK_TRACK_INFO_PRODUCTION;
        static final String COMMON_TASK_INFO = COMMON_TASK_INFO_PRODUCTION;
        static final String CHECK_TO_BE_IN_BLACK_LIST = CHECK_TO_BE_IN_BLACK_LIST_PRODUCTION;
        static final String DELAY_TASK_PACKAGE = DELAY_TASK_PACKAGE_PRODUCTION;
        static final String GET_TASK_PACKAGE_INCOME_NEW_DETAIL = GET_TASK_PACKAGE_INCOME_NEW_DETAIL_PRODUCTION;
        static final String UNREAD_IMAGE_COUNT = UNREAD_IMAGE_COUNT_PRODUCTION;
        static final String LIST_INVALID_AUDIT_IMAGE = LIST_INVALID_AUDIT_IMAGE_PRODUCTION;
    }

    /**
     * Host roots without paths. Unlike the other classes, its testing constants are
     * package-private rather than private, so network-package code can read both the testing and
     * production roots.
     */
    public static class Base {
        static final String BASE_TESTING = "http://service-test.example";
        /**
         * The testing upload root has its own host, upload-test.example, separate from the testing
         * service host.
         */
        static final String BASE_UPLOAD_TESTING = "http://upload-test.example";
        static final String BASE_AMAP_SNS_TESTING = "http://account-test.example";

        /**
         * Production service root; the same host string appears inside most production URLs above.
         */
        static final String BASE_233 = "https://service.example";
        /**
         * In production the upload root is the service root itself, so BASE_UPLOAD and BASE_233
         * hold the same value, while their testing counterparts differ.
         */
        static final String BASE_UPLOAD = BASE_233;
        /**
         * Production account root; it matches the host of the Login URLs and Device.REPORT_DEVICE.
         */
        static final String BASE_AMAP_SNS = "https://account.example";


        /**
         * The task platform roots repeat the service roots character for character in both
         * environments, so changing BASE_233 leaves BASE_TASK_PLATFORM as it was unless it is
         * edited too.
         */
        static final String BASE_TASK_PLATFORM_TESTING = "http://service-test.example";
        static final String BASE_TASK_PLATFORM = "https://service.example";
    }
}
