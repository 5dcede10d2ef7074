/*
 * Holds a fixed banner text with a version line appended; main prints it to standard output and
 * getVersion returns it unchanged.
 */
package com.quatetix;

public class JSSEVersion
{
    private static final String IMG =
            "   _____                        _  _____ _____ ______ \t\n" +
            "  / ____|                      | |/ ____/ ____|  ____|\t\n" +
            " | (_____      ___  ____ _     | | (___| (___ | |__    \n" +
            "  \\___ \\ \\ /\\ / \\ \\/ / _` |_   | |\\___ \\___ \\|  __|  \t\n" +
            "  ____) \\ V  V / >  | (_| | |__| |____) ____) | |____  \n" +
            "                                              \t\n";

    /**
     * Concatenated once when the class loads, so every call of getVersion returns the same String
     * instance.
     */
    private static final String VERSION = IMG +
            " Version:        " +
            "<v1.1.0.RELEASE>  " +
            "Release-1.1.3\n";

    public JSSEVersion()
    {
    }

    public static void main(String[] args) {System.out.println(VERSION);}

    public static String getVersion() {return VERSION;}

}
