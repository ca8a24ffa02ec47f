/*
 * Declares one interface that gives typed read and write access to a large set of stored settings
 * and values: user profile data, account and device identity, goals, alert time windows,
 * notification switches, device readings, sync and cache markers, and watch display options. Most
 * values are reached through a named getter and setter of a fixed type. A generic key-based path
 * (getSPValue, setSPValue, delSPValue) and a whole-store delete sit beside these named accessors.
 * Two no-argument init methods return nothing, so any values they set up can be read back only
 * through the getters.
 */
package cn.selnorex.sp.interfaces;

public interface PMSPCall {

    void initConfigValue();

    void initDiffDeviceValue();

    // Common
    Object getSPValue(String key, int defaultValue);

    /**
     * Accepts a value of any type under a string key and reports the outcome only as a boolean. No
     * checked exception is declared, so callers that need to know whether the write happened must
     * check the return value.
     */
    boolean setSPValue(String key, Object value);

    /**
     * Removes a single key. The boolean result is the caller's only signal of the outcome.
     */
    boolean delSPValue(String key);

    String getLanguage();

    void setLanguage(String language);

    /**
     * Works on the whole store rather than one key, and reports its outcome as a boolean like the
     * single-key operations above.
     */
    boolean delSPFile();

    long getSosTime();

    void setSosTime(long time);

    // System
    int getUnit();

    void setUnit(int unit);

    // Temperature Unit
    boolean getTemperatureUnit();

    void setTemperatureUnit(boolean unit);


    int getGender();

    void setGender(int gender);

    float getHeight();

    void setHeight(float height);

    float getWeight();

    void setWeight(float weight);

    /**
     * The birthday is held as three separate ints with no combined date accessor. A full date
     * change takes three setter calls, and a read made between those calls can see a mix of old
     * and new parts.
     */
    int getBirthdayYear();

    int getBirthdayDay();

    int getBirthdayMonth();

    void setBirthdayYear(int year);

    void setBirthdayDay(int day);

    void setBirthdayMonth(int month);

    /**
     * DDID and UID are ints, while the user id, user info id and account id further on are
     * Strings. They are separate accessor pairs, so setting one does not set the others through
     * this interface.
     */
    int getDDID();

    void setDDID(int DDID);

    int getUID();

    void setUID(int uid);

    String getToken();

    void setToken(String sToken);

    String getNickName();

    void setNickName(String sNickName);

    boolean getTrackingStatus();

    void setTrackingStatus(boolean bTrack);

    String getUserId();

    void setUserId(String sUserId);

    String getUserInfoId();

    void setUserInfoId(String sUserInfoId);

    String getRegisterDate();

    void setRegisterDate(String date);

    String getName();

    void setName(String sName);

    String getEmail();

    void setEmail(String sEmail);

    String getPassword();

    void setPassword(String sPsw);

    /**
     * IMEI, MAC and watch id are separate String slots. The last and temp watch id pairs further
     * down take the same String shape but are distinct accessors.
     */
    String getIMEI();

    void setIMEI(String sIMEI);

    String getMAC();

    void setMAC(String sMAC);

    String getWatchID();

    void setWatchID(String sDeviceID);

    /**
     * The anti shock level is an int, while getAntiSwitch further down is a separate boolean pair.
     * They can be set independently.
     */
    int getAntiShock();

    void setAntiShock(int bAnti);

    boolean getLogInState();

    void setLogInState(boolean bLogIn);

    boolean getFirstEntryServerless();

    void setFirstEntryServerless(boolean bFirstEntryServerless);

    boolean getIsRegister();

    void setIsRegister(boolean bIsRegister);

    boolean getIsAlreadyExperience();

    void setIsAlreadyExperience(boolean bIsAlreadyExperience);

    int getVolume();

    void setVolume(int volume);

    String getDeviceType();

    void setDeviceType(String Device_Type);

    String getDeviceName();

    void setDeviceName(String DeviceName);

    String getDeviceVersion();

    void setDeviceVersion(String DeviceVersion);

    int getRegisterId();

    void setRegisterId(int RegisterId);

    String getCSQ();

    void setCSQ(String CSQ);

    String getIMSI();

    void setIMSI(String strIMSI);

    String getProductCode();

    void setProductCode(String strProductCode);

    String getLastWatchID();

    void setLastWatchID(String DeviceID);

    String getTempWatchID();

    void setTempWatchID(String DeviceID);

    // Sleep
    boolean getSleepSwitch();

    void setSleepSwitch(boolean bEnable);

    int getSleepGoal();

    void setSleepGoal(int duration);

    int getStepGoal();

    void setStepGoal(int goal);

    boolean getPresetSleepSwitch();

    void setPresetSleepSwitch(boolean bEnable);

    /**
     * Bedtime and awake time are each split into an hour int and a minute int. Changing a time
     * means calling both setters, and the interface offers no single call that sets hour and
     * minute together.
     */
    int getBedtimeHour();

    void setBedtimeHour(int nHour);

    int getBedTimeMin();

    void setBedTimeMin(int nMin);

    int getAwakeTimeHour();

    void setAwakeTimeHour(int nHour);

    int getAwakeTimeMin();

    void setAwakeTimeMin(int nMin);

    boolean getCaloriesType();

    void setCaloriesType(boolean bEnable);

    boolean getHrvSwitch();

    void setHrvSwitch(boolean bEnable);

    boolean getHeartRateAutoTrackSwitch();

    void setHeartRateAutoTrackSwitch(boolean bEnable);

    int getHeartRateFrequency();

    void setHeartRateFrequency(int frequency);

    int getSportSleepMode();

    void setSportSleepMode(int mode);

    /**
     * The inactivity alert window is stored as four separate ints for start and end hour and
     * minute. It sits beside int interval, cycle and step values and a boolean switch. Nothing in
     * these signatures ties the start to the end, so callers set each part themselves.
     */
    int getInactivityAlertStartHour();

    void setInactivityAlertStartHour(int nHour);

    int getInactivityAlertStartMin();

    void setInactivityAlertStartMin(int nMin);

    int getInactivityAlertEndHour();

    void setInactivityAlertEndHour(int nHour);

    int getInactivityAlertEndMin();

    void setInactivityAlertEndMin(int nMin);

    int getInactivityAlertInterval();

    void setInactivityAlertInterval(int nInterval);

    int getInactivityAlertCycle();

    void setInactivityAlertCycle(int nCycle);

    int getInactivityAlertStep();

    void setInactivityAlertStep(int nStep);

    boolean getInactivityAlertSwitch();

    void setInactivityAlertSwitch(boolean bEnable);

    /**
     * The do not disturb switch is a boolean, and its window uses the same four-int hour and
     * minute layout as the inactivity alert.
     */
    boolean getDoNotDisturbSwitch();

    void setDoNotDisturbSwitch(boolean bEnable);

    int getDoNotDisturbStartHour();

    void setDoNotDisturbStartHour(int nHour);

    int getDoNotDisturbStartMin();

    void setDoNotDisturbStartMin(int nMin);

    int getDoNotDisturbEndHour();

    void setDoNotDisturbEndHour(int nHour);

    int getDoNotDisturbEndMin();

    void setDoNotDisturbEndMin(int nMin);


    int getLunarFormat();

    void setLunarFormat(int format);

    int getDateFormat();

    void setDateFormat(int format);

    int getTimeFormat();

    void setTimeFormat(int timeFormat);

    boolean getStartDownloadData();

    void setStartDownloadData(boolean start);

    String getLastName();

    void setLastName(String sName);

    String getFirstName();

    void setFirstName(String sName);

    String getNetFirmwareVersion();

    void setNetFirmwareVersion(String strVersion);

    String getNetFirmwareUrl();

    void setNetFirmwareUrl(String strFirmwareUrl);

    int getShockStrength();

    void setShockStrength(int nShock);

    // Sport
    String getActivityViewSort();

    void setActivityViewSort(String sort);

    int getSportDataShow();

    void setSportDataShow(int show);

    boolean getAutoLapSwitch();

    void setAutoLapSwitch(boolean bEnable);

    int getLapLength();

    void setLapLength(int nLapLength);

    boolean getPaceAlertSwitch();

    void setPaceAlertSwitch(boolean bEnable);

    int getPaceAlert();

    void setPaceAlert(int nPaceAlert);

    int getTimerDuration();

    void setTimerDuration(int nSecond);

    String getCountry();

    void setCountry(String sCountry);

    String getCityCountry();

    void setCityCountry(String sCityCountry);

    int getSearchPhoneRingIndex();

    void setSearchPhoneRingIndex(int nRingIndex);

    boolean getIsSavePassword();

    void setIsSavePassword(boolean bIsSavePassword);

    // used for auto login
    boolean getAutoLogin();

    void setAutoLogin(boolean bAutoLogin);

    boolean getIsSupportHeartRate();

    void setIsSupportHeartRate(boolean bSupport);

    String getAppInfoList();

    void setAppInfoList(String strInfoList);

    int getGlobalNoticeListSwitch();

    void setGlobalNoticeListSwitch(int type);

    boolean getAntiSwitch();

    void setAntiSwitch(boolean bEnable);

    int getReminderProtocol();

    void setReminderProtocol(int type);

    boolean getIsSupportNewSocial();

    void setIsSupportNewSocial(boolean bSupport);

    // used for check is heart rate first come in.
    boolean getHeartFirstComeState();

    void setHeartFirstComeState(boolean bHeartFirstComeState);

    int getLastSoftwareVersionCode();

    void setLastSoftwareVersionCode(int versionCode);

    /**
     * getInactivitySteps is a separate int pair from getInactivityAlertStep above, even though
     * both are step values.
     */
    int getInactivitySteps();

    void setInactivitySteps(int steps);

    boolean getIs8003Server7006();

    void setIs8003Server7006(boolean bIs8003Server7006);

    boolean getIs42P();

    void setIs42P(boolean bIs42P);

    int getSnoozeTime();

    void setSnoozeTime(int time);

    boolean getIsSupportManyAccount();

    void setIsSupportManyAccount(boolean bIsSupport);

    boolean getGoalState();

    void setGoalState(boolean state);

    /**
     * The last real-time heart rate is an int, and the time it was taken is kept in a separate
     * long pair. Updating both takes two calls.
     */
    int getLastRealTimeHeartrate();

    void setLastRealTimeHeartrate(int hr);

    long getLastRealHeartTime();

    void setLastRealHeartTime(long time);

    /**
     * The device step, distance, calories, heart rate, sleep and sport time readings are each a
     * separate int accessor pair.
     */
    int getDeviceStep();

    void setDeviceStep(int step);

    int getDeviceDistance();

    void setDeviceDistance(int distance);

    int getDeviceCalories();

    void setDeviceCalories(int calories);

    int getDeviceHeartRate();

    void setDeviceHeartRate(int heartRate);

    int getDeviceSleep();

    void setDeviceSleep(int sleep);

    int getDeviceSportTime();

    void setDeviceSportTime(int sportTime);

    boolean getSMSSwitch();

    void setSMSSwitch(boolean bEnable);

    /**
     * Each notification kind (SMS, call, email, calendar, missed call, social) has a boolean
     * switch pair and a separate int shock pair. The shock setters take an int even where the
     * parameter name reads like a flag.
     */
    int getSMSShock();

    void setSMSShock(int bEnable);

    boolean getCallSwitch();

    void setCallSwitch(boolean bEnable);

    int getCallShock();

    void setCallShock(int bEnable);

    boolean getEmailSwitch();

    void setEmailSwitch(boolean bEnable);

    int getEmailShock();

    void setEmailShock(int bEnable);

    boolean getCalendarSwitch();

    void setCalendarSwitch(boolean bEnable);

    int getCalendarShock();

    void setCalendarShock(int bEnable);

    boolean getMissCallSwitch();

    void setMissCallSwitch(boolean bEnable);

    int getMissCallShock();

    void setMissCallShock(int bEnable);

    boolean getSocialSwitch();

    void setSocialSwitch(boolean bEnable);

    int getSocialShock();

    void setSocialShock(int bEnable);

    int getSocialSettingType();

    void setSocialSettingType(int type);

    boolean getRingSwitch();

    void setRingSwitch(boolean bEnable);

    boolean getRaiseWakeSwitch();

    void setRaiseWakeSwitch(boolean bEnable);

    int getDeviceTheme();

    void setDeviceTheme(int theme);

    int getLastFatigue();

    void setLastFatigue(int fatigue);

    int getBatteryPower();

    void setBatteryPower(int power);

    boolean isSyncUserInfoToWatch();

    void setSyncUserInfoToWatch(boolean syncUserInfoToWatch);

    boolean getDeviceBondState();

    void setDeviceBondState(boolean deviceBondState);

    boolean getDownLoadDataBeforeState();

    void setDownLoadDataBeforeState(boolean DownLoadDataBeforeState);

    /**
     * getGoogleExperience is an int, while getGoogleFitToggleType and getGoogleFitSwitch further
     * down are two separate boolean pairs.
     */
    int getGoogleExperience();

    void setGoogleExperience(int state);

    boolean getGoogleFitToggleType();

    void setGoogleFitToggleType(boolean isOpen);

    long getLastSyncTime();

    void setLastSyncTime(long time);

    int getUsernameFormat();

    void setUsernameFormat(int type);

    boolean getIsSupportSportTime();

    void setIsSupportSportTime(boolean bIsSupport);

    int getScreenFormat();

    void setScreenFormat(int type);

    String getAccountID();

    void setAccountID(String s);

    boolean getHeartRateRangeAlertSwitch();

    void setHeartRateRangeAlertSwitch(boolean bIsSupport);

    boolean getPreSleepFirstComeState();

    void setPreSleepFirstComeState(boolean b);

    /**
     * The goal achievement values are Strings, while the goals themselves, such as the calories,
     * distance and sport time goals below, are int pairs. These are separate values with different
     * types.
     */
    String getGoalAchievementSleep();

    void setGoalAchievementSleep(String s);

    String getGoalAchievementSportTime();

    void setGoalAchievementSportTime(String s);

    String getGoalAchievementStep();

    void setGoalAchievementStep(String s);

    String getGoalAchievementDistance();

    void setGoalAchievementDistance(String s);

    String getGoalAchievementCalories();

    void setGoalAchievementCalories(String s);

    int getUltraviolet();

    void setUltraviolet(int ultraviolet);

    int getCaloriesGoal();

    void setCaloriesGoal(int goal);

    int getDistanceGoal();

    void setDistanceGoal(int goal);

    int getSportTimeGoal();

    void setSportTimeGoal(int goal);

    boolean getGoalAchievedSwitch();

    void setGoalAchievedSwitch(boolean goalAchieved);

    int getWaterGoal();

    void setWaterGoal(int goal);

    int getWaterUnit();

    void setWaterUnit(int unit);

    String getLastDeviceType();

    void setLastDeviceType(String mDevicecode);

    int getBackgroundStyle();

    void setBackgroundStyle(int backgroundStyle);

    boolean getThirdPartLogin();

    void setThirdPartLogin(boolean thirdPartLogin);

    String getImagePath();

    void setImagePath(String imagePath);

    int getBatteryShow();

    void setBatteryShow(int batteryShow);

    long getTokenTime();

    void setTokenTime(long time);

    int getScreenBrightness();

    void setScreenBrightness(int i);

    boolean getGoogleFitSwitch();

    void setGoogleFitSwitch(boolean i);

    boolean getisShowGoogleFitSwitch();

    void setisShowGoogleFitSwitch(boolean i);

    int getNotificationsTextSize();

    void setNotificationsTextSize(int textSize);

    int getL28THeight();

    void setL28THeight(int l28THeight);

    int getL38ITimeFace();

    void setL38ITimeFace(int l38ITimeFace);

    int getL42AWatchFace();

    void setL42AWatchFace(int l42AWatchFace);

    int getWatchFaceIndex();

    void setWatchFaceIndex(int watchFaceIndex);

    int getPowerOffMode();

    void setPowerOffMode(int mode);

    int getHeartRateMin();

    void setHeartRateMin(int heartRate);

    int getHeartRateMax();

    void setHeartRateMax(int heartRate);

    boolean getDoubleClickBackSwitch();

    void setDoubleClickBackSwitch(boolean isOpen);

    boolean getStravaToggleType();

    void setStravaToggleType(boolean isOpen);

    String getOfflinePairInfo();

    void setOfflinePairInfo(String offlinePairInfo);

    boolean getSamsungHealthToggleType();

    void setSamsungHealthToggleType(boolean isOpen);

    /**
     * Cache bounds are kept as six String dates, forming min and max pairs for heart rate, sport
     * and sleep. The interface places no ordering rule between a min and its max, so callers set
     * both ends themselves.
     */
    String getHeartRateCacheMinDate();

    void setHeartRateCacheMinDate(String date);

    String getHeartRateCacheMaxDate();

    void setHeartRateCacheMaxDate(String date);

    String getSportCacheMinDate();

    void setSportCacheMinDate(String date);

    String getSportCacheMaxDate();

    void setSportCacheMaxDate(String date);

    String getSleepCacheMinDate();

    void setSleepCacheMinDate(String date);

    String getSleepCacheMaxDate();

    void setSleepCacheMaxDate(String date);

    String getWeatherCityId();

    void setWeatherCityId(String cityId);

    /**
     * The time offset is a long, unlike the int hour and minute fields used for time windows
     * elsewhere in this interface.
     */
    long getTimeOffSet();

    void setTimeOffSet(long offset);

    String getCurrentDayValidateTime();

    void setCurrentDayValidateTime(String currentDayValidateTime);

    int getUsageHabits();

    void setUsageHabits(int usageHabits);

    void setVibrateClickSwitch(boolean isOpen);

    boolean getVibrateClickSwitch();

    void setVibrateSlideSwitch(boolean isOpen);

    boolean getVibrateSlideSwitch();

    void setAnalogModeType(int type);

    int getAnalogModeType();

    void setAnalogModeScale(boolean scale);

    boolean getAnalogModeScale();

    /**
     * The only pair here that takes an int selector in addition to the value. The setter receives
     * the same int as its first argument, ahead of the String.
     */
    String getWeatherCityShow(int digit);

    void setWeatherCityShow(int digit, String show);

    long getLastExperienceTime();

    void setLastExperienceTime(long i);

    boolean getAutoSyncSwitch();

    void setAutoSyncSwitch(boolean openorclose);

    int getAutoSyncIntervalTime();

    void setAutoSyncIntervalTime(int intervalTime);

    long getLastHrvTime();

    void setLastHrvTime(long lastSyncTime);

    boolean getIsAutoWeather();

    void setIsAutoWeather(boolean isAutoWeather);

    String getWeatherCity();

    void setWeatherCity(String city);

    boolean getCheckAutoStart();

    void setCheckAutoStart(boolean checkAutoStart);

    /**
     * The always bright flag is a boolean, while backlight seconds and bright screen time are two
     * separate int pairs.
     */
    boolean getIsAlwaysBright();

    void setIsAlwaysBright(boolean success);

    int getBackLightSecond();

    void setBackLightSecond(int interval);

    int getBrightScreenTime();

    void setBrightScreenTime(int time);

}
