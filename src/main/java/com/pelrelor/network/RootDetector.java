package com.pelrelor.network;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public final class RootDetector {

    /** True when the system partition is mounted writable, which only a rooted device allows. */
    public static boolean isRooted() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/mounts"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] fields = line.split(" ");
                    if (fields.length > 3 && fields[1].equals("/system") && fields[3].startsWith("rw")) {
                        return true;
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            // no mount table to read
        }
        return false;
    }
}
