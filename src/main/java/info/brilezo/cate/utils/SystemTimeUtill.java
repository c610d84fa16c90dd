/*
 * Sets the operating system clock to a millisecond timestamp by formatting it and running the
 * platform's clock commands through Runtime.exec.
 */
package info.brilezo.cate.utils;

import info.brilezo.frame.utils.BrilezoUtilsDateTime;

import java.io.IOException;

public class SystemTimeUtill {
    public static void setTime(Long timeLong ){
        String osName =System.getProperty("os.name");
        String cmd = "";
        try {
            // An os.name starting with Windows, in any letter case, selects cmd's time and date
            // commands; every other system gets date -s.
            if (osName.matches("^(?i)Windows.*$")) {// Window系统
                cmd = String
                        .format(
                                " cmd /c time %s",
                                BrilezoUtilsDateTime.date2String(timeLong, "HH:mm:ss"));
                // exec splits the command on whitespace, so the leading spaces in these strings
                // are dropped; each process is started but not awaited, and its exit code is not
                // checked.
                Runtime.getRuntime().exec(cmd);
                cmd = String.format(" cmd /c date %s", BrilezoUtilsDateTime
                        .date2String(timeLong, "yyyy-MM-dd"));
                Runtime.getRuntime().exec(cmd);
            } else {// linux系统
                // The date is set before the time, since date -s given only a date also moves the
                // clock to the start of that day.
                cmd = String.format("  date -s %s", BrilezoUtilsDateTime
                        .date2String(timeLong, "yyyyMMdd"));
                Runtime.getRuntime().exec(cmd);
                cmd = String.format("  date -s %s", BrilezoUtilsDateTime
                        .date2String(timeLong, "HH:mm:ss"));
                Runtime.getRuntime().exec(cmd);
            }
        } catch (IOException e) {
            // An exec failure skips the remaining commands and is only printed.
            e.printStackTrace();
        }

    }
}
