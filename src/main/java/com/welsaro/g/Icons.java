package com.welsaro.g;

public final class Icons {

    public static final char ADJUSTMENTS_HORIZONTAL = '\uec38';
    public static final char ALERT_CIRCLE = '\uea05';
    public static final char ARROW_LEFT = '\uea19';
    public static final char ARROW_RIGHT = '\uea1f';
    public static final char ARROWS_MOVE = '\uf22f';
    public static final char BELL = '\uea35';
    public static final char BOLT = '\uea38';
    public static final char CAMERA = '\uea54';
    public static final char HAND_STOP = '\uec2e';
    public static final char CHECK = '\uea5e';
    public static final char CHEVRON_DOWN = '\uea5f';
    public static final char CHEVRON_LEFT = '\uea60';
    public static final char CHEVRON_RIGHT = '\uea61';
    public static final char CIRCLE_CHECK = '\uea67';
    public static final char CLOCK = '\uea70';
    public static final char COPY = '\uea7a';
    public static final char CROWN = '\ued12';
    public static final char DEVICE_DESKTOP = '\uea89';
    public static final char DEVICE_GAMEPAD_2 = '\uf1d2';
    public static final char DOOR_EXIT = '\uef4d';
    public static final char DOTS = '\uea95';
    public static final char EXTERNAL_LINK = '\uea99';
    public static final char EYE = '\uea9a';
    public static final char FLASK = '\uebd2';
    public static final char FOLDER = '\ueaad';
    public static final char GAUGE = '\ueab1';
    public static final char HANGER = '\uee9a';
    public static final char HEART_BROKEN = '\uecba';
    public static final char HOME = '\ueac1';
    public static final char INFO_CIRCLE = '\ueac5';
    public static final char KEYBOARD = '\uebd6';
    public static final char LANGUAGE = '\uebbe';
    public static final char LAYOUT_DASHBOARD = '\uf02c';
    public static final char LAYOUT_GRID = '\uedba';
    public static final char LAYOUT_SIDEBAR = '\ueada';
    public static final char LOGOUT = '\ueba8';
    public static final char MAP_PIN = '\ueae8';
    public static final char MESSAGE_CIRCLE = '\ueaed';
    public static final char MESSAGES = '\ueb6c';
    public static final char MOOD_SMILE = '\ueaf7';
    public static final char NEWS = '\ueafd';
    public static final char PALETTE = '\ueb01';
    public static final char PENCIL = '\ueb04';
    public static final char PHOTO = '\ueb0a';
    public static final char PLAYER_PLAY = '\ued46';
    public static final char PLUS = '\ueb0b';
    public static final char POINTER = '\uf265';
    public static final char POWER = '\ueb0d';
    public static final char PUZZLE = '\ueb10';
    public static final char REFRESH = '\ueb13';
    public static final char ROTATE_CLOCKWISE = '\ueb15';
    public static final char RUN = '\uec82';
    public static final char SEARCH = '\ueb1c';
    public static final char SEND = '\ueb1e';
    public static final char SERVER = '\ueb1f';
    public static final char SETTINGS = '\ueb20';
    public static final char SHIELD = '\ueb24';
    public static final char SHIRT = '\uec0a';
    /**
     * The only constant on page 0xF6, so drawing it builds a page image for this one icon alone.
     */
    public static final char SPARKLES = '\uf6d7';
    public static final char SPEAKERPHONE = '\ued61';
    public static final char STAR = '\ueb2e';
    public static final char SUN = '\ueb30';
    public static final char SWORD = '\uf030';
    public static final char TRASH = '\ueb41';
    public static final char USER = '\ueb4d';
    public static final char USER_CHECK = '\ueb49';
    public static final char USER_PLUS = '\ueb4b';
    public static final char USERS = '\uebf2';
    public static final char WAND = '\uebcb';
    public static final char WIFI = '\ueb52';
    public static final char WORLD = '\ueb54';
    public static final char X = '\ueb55';
    public static final char ZOOM_IN = '\ueb56';
    public static final char HEADPHONES = '\ueabd';
    public static final char HEADPHONES_OFF = '\ued1d';
    public static final char MICROPHONE = '\ueaf0';
    public static final char MICROPHONE_OFF = '\ued16';
    public static final char PHONE_CALL = '\ueb05';
    /**
     * The only constant on page 0xFA, so drawing it builds a page image for this one icon alone.
     */
    public static final char USERS_GROUP = '\ufa21';
    public static final char WORLD_UPLOAD = '\uef8b';

    private Icons() {
    }
}
