/*
 * Gives each XML resource, such as file_paths and provider_paths, a fixed int ID from 2132017152
 * to 2132017158, one per name in alphabetical order, for Android resource lookups.
 */
package com.tencent.app.ocr;

public final class R$xml {
    public static final int file_paths = 2132017152;
    public static final int provider_paths = 2132017153;
    public static final int standalone_badge = 2132017154;
    public static final int standalone_badge_gravity_bottom_end = 2132017155;
    public static final int standalone_badge_gravity_bottom_start = 2132017156;
    public static final int standalone_badge_gravity_top_start = 2132017157;
    public static final int standalone_badge_offset = 2132017158;
}
