/*
 * Reads CPU and memory figures from sysfs, /proc/cpuinfo and ActivityManager and turns them into a
 * device tier. getCpuTier combines the highest core frequency from getMaxCpuFreq with
 * getCoreCount, getRamTier buckets total memory, and getDeviceTier merges the two tiers. When
 * neither frequency source can be read, the frequency is -1, which the tier code treats as CPU
 * tier 0.
 */
package util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.qualavik.util.debug.SKMDebug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public abstract class DeviceTier {
    /**
     * Accepts "cpu" followed only by digits, such as cpu0 or cpu12, and rejects cpufreq or
     * cpuidle; a bare "cpu" also passes because the digit loop never runs.
     */
    private static final FileFilter cpuDirFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            String name = file.getName();
            if (!name.startsWith("cpu")) {
                return false;
            }
            for (int i = 3; i < name.length(); i++) {
                if (!Character.isDigit(name.charAt(i))) {
                    return false;
                }
            }
            return true;
        }
    };

    /**
     * Returns the highest cpuinfo_max_freq over all cores, in kHz, or -1 when nothing could be
     * read.
     */
    public static int getMaxCpuFreq() {
        int result = -1;
        try {
            int maxFreq = -1;
            // getCoreCount is called again on every pass, and a count of -1 skips the loop.
            for (int core = 0; core < getCoreCount(); core++) {
                File file = new File("/sys/devices/system/cpu/cpu" + core + "/cpufreq/cpuinfo_max_freq");
                if (file.exists() && file.canRead()) {
                    byte[] buffer = new byte[128];
                    FileInputStream fileInputStream = new FileInputStream(file);
                    try {
                        // Only the leading digits of one read are parsed; a file that starts with
                        // no digit gives parseInt(""), which throws NumberFormatException, and
                        // that core is skipped.
                        fileInputStream.read(buffer);
                        int length = 0;
                        while (Character.isDigit(buffer[length])) {
                            length++;
                        }
                        int freq = Integer.parseInt(new String(buffer, 0, length));
                        if (freq > maxFreq) {
                            maxFreq = freq;
                        }
                    } catch (NumberFormatException unused) {
                    } catch (Throwable t) {
                        fileInputStream.close();
                        throw t;
                    }
                    fileInputStream.close();
                }
            }
            // Fallback when no core gave a value: "cpu MHz" times 1000 gives kHz, so 1800 becomes
            // 1800000. A missing key gives -1000, which is not above -1, so the result stays -1.
            if (maxFreq == -1) {
                FileInputStream cpuInfoStream = new FileInputStream("/proc/cpuinfo");
                int mhz;
                try {
                    mhz = readCpuInfoValue("cpu MHz", cpuInfoStream);
                } catch (Throwable t) {
                    cpuInfoStream.close();
                    throw t;
                }
                int freq = mhz * 1000;
                if (freq > maxFreq) {
                    maxFreq = freq;
                }
                cpuInfoStream.close();
            }
            result = maxFreq;
        } catch (IOException ignored) {
        }
        return result;
    }

    /**
     * Scans only the first 1024 bytes, trying the key at each line start, and returns the first
     * number after the key on that line, or -1.
     */
    private static int readCpuInfoValue(String key, FileInputStream fileInputStream) {
        try {
            byte[] buffer = new byte[1024];
            int read = fileInputStream.read(buffer);
            for (int i = 0; i < read; i++) {
                byte b = buffer[i];
                if (b == '\n' || i == 0) {
                    // skip the newline so the key is matched from the start of the next line
                    if (b == '\n') {
                        i++;
                    }
                    for (int pos = i; pos < read; pos++) {
                        int offset = pos - i;
                        if (buffer[pos] != key.charAt(offset)) {
                            break;
                        }
                        if (offset == key.length() - 1) {
                            return parseFirstNumber(buffer, pos);
                        }
                    }
                }
            }
            return -1;
        } catch (IOException | NumberFormatException unused) {
            return -1;
        }
    }

    /**
     * Skips non-digits up to the end of the line and parses the first run of digits; "cpu MHz :
     * 1800.000" gives 1800 because the dot ends the run.
     */
    private static int parseFirstNumber(byte[] buffer, int pos) {
        while (pos < buffer.length) {
            byte b = buffer[pos];
            if (b == '\n') {
                return -1;
            }
            if (!Character.isDigit(b)) {
                pos++;
            } else {
                int end = pos + 1;
                while (end < buffer.length && Character.isDigit(buffer[end])) {
                    end++;
                }
                return Integer.parseInt(new String(buffer, pos, end - pos, StandardCharsets.UTF_8));
            }
        }
        return -1;
    }

    /**
     * Reads the first line of a CPU range file and returns the count from parseCpuRange, or -1
     * when the file cannot be read.
     */
    private static int readCpuIndexCount(String path) {
        InputStream inputStream = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                inputStream = Files.newInputStream(Paths.get(path));
            } else {
                inputStream = new FileInputStream(path);
            }
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String readLine = bufferedReader.readLine();
            bufferedReader.close();
            return parseCpuRange(readLine);
        } catch (IOException unused) {
            return -1;
        } finally {
            if(inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static int parseCpuRange(String range) {
        if (range == null) {
            return -1;
        }
        // Only the form "0-N" counts: "0-7" gives 8, while "0", "0-3,6-7" or anything else gives
        // -1.
        boolean matches = range.matches("0-[\\d]+$");
        int coresCount = -1;
        if (matches) {
            coresCount = Integer.parseInt(range.substring(2)) + 1;
        }
        return coresCount;
    }

    /**
     * Only the last line of /proc/cpuinfo is checked. If it holds "Hardware", the text after the
     * colon and the whitespace that follows it is returned; otherwise the result is
     * Build.HARDWARE.
     */
    public static String getCpuName() {
        try (FileReader fileReader = new FileReader("/proc/cpuinfo");
             BufferedReader bufferedReader = new BufferedReader(fileReader)) {
            String readLine = "";
            while (true) {
                String receive = bufferedReader.readLine();
                if (receive == null) {
                    break;
                }
                readLine = receive;
            }
            if (readLine.contains("Hardware")) {
                return readLine.split(":\\s+", 2)[1];
            }
            return Build.HARDWARE;
        } catch (IOException iOException) {
            iOException.printStackTrace();
            return Build.HARDWARE;
        }
    }

    public static int getCoreCount() {
        int coreCount;
        try {
            // Tries the possible range first, then present, then counts cpuN directories; a null
            // directory listing throws NullPointerException, which is caught and gives -1.
            int count = readCpuIndexCount("/sys/devices/system/cpu/possible");
            if (count == -1) {
                count = readCpuIndexCount("/sys/devices/system/cpu/present");
            }
            if (count == -1) {
                coreCount = new File("/sys/devices/system/cpu/").listFiles(cpuDirFilter).length;
            } else {
                coreCount = count;
            }
            return coreCount;
        } catch (SecurityException | NullPointerException unused) {
            return -1;
        }
    }

    public static long getTotalMemory(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        // Total memory in bytes.
        return memoryInfo.totalMem;
    }

    private static int getCpuTier() {
        SKMDebug.LogD("skm_common", "SKMDeviceThemis cpuName ", getCpuName());
        // Converts the frequency to MHz; an unread -1 becomes 0 by integer division, which lands
        // in tier 0.
        int maxCpuFreq = getMaxCpuFreq() / 1000;
        SKMDebug.LogD("skm_common", "SKMDeviceThemis freqMHz ", SKMDebug.LogStr(maxCpuFreq));
        int coreCount = getCoreCount();
        SKMDebug.LogD("skm_common", "SKMDeviceThemis numCores ", SKMDebug.LogStr(coreCount));
        // Example: 8 cores at 2,200,000 kHz give 2200 MHz and tier 2, while 6 cores give tier 0 at
        // any speed.
        if (maxCpuFreq <= 1600 || coreCount < 8) {
            return 0;
        }
        return maxCpuFreq <= 2000 ? 1 : maxCpuFreq <= 2500 ? 2 : 3;
    }

    /**
     * If either tier is 0, the result is 0. Otherwise RAM tier 3 or 4 with CPU tier 2 or 3 gives
     * 2, and every other pair gives 1. Example: 8192 MB (RAM tier 4) with CPU tier 3 gives 2,
     * while 3072 MB (RAM tier 1) with the same CPU gives 1.
     */
    public static int getDeviceTier(Context context) { // 返回 0、-1、1 或 2
        int ramTier = getRamTier(context);
        int cpuTier = getCpuTier();
        if (ramTier != 0 && cpuTier != 0) {
            if ((ramTier != 1 && ramTier != 2) || cpuTier < 1) {
                if (ramTier <= 2) {
                    return -1;
                }
                if (cpuTier > 1) {
                    return 2;
                }
            }
            return 1;
        }
        return 0;
    }

    private static int getRamTier(Context context) {
        // Example: 3800 MB gives tier 2, and 6144 MB gives tier 3.
        long totalMemory = getTotalMemory(context) / 1048576L; // 转换为 MB
        SKMDebug.LogD("skm_common", "SKMDeviceThemis ramMB ", SKMDebug.LogStr(totalMemory));
        if (totalMemory <= 2048) {
            return 0;
        }
        if (totalMemory <= 3072) {
            return 1;
        }
        if (totalMemory <= 4096) {
            return 2;
        }
        return totalMemory <= 6144 ? 3 : 4;
    }
}
