/*
 * STAND-IN (test/run classpath only, used under Robolectric): a simulated Memo device, i.e. the
 * register model and the Modbus RTU slave that the real astronomical time switch runs. The BLE
 * peripheral (SimulatedMemoBle) and the NFC-V tag (SimulatedMemoNfc) are two transports over one
 * instance of this class. Register map and data layouts: /work/shared/DECISIONS.md (Protocol).
 */
package memo.standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.DateTimeException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * One Memo: 16-bit registers, a Modbus RTU slave (functions 03, 06, 16) with CRC-16/MODBUS, and
 * factory values like a new device. Thread-safe: the NFC path runs on the app's AsyncTask thread.
 *
 * <p>Register map (DECISIONS.md): 0x0000-0x0002 firmware, 0x0003 device type, 0x0004 battery
 * (read only); 0x0100-0x0117 clock parameters P1-P4; 0x0140-0x0142 date and time; 0x0143 sunrise
 * and 0x0144 sunset (read only, computed); 0x0150-0x0157 channel state (one per channel, high byte
 * mode, low byte output 0/1); 0x0160-0x0163 relay running hours (two u32, read only); 0x0200 /
 * 0x0201 confirm parameters / programs (write 0x0001; read as 0); 0x1000-0x1257 the 120 program
 * slots, slot k at 0x1000 + 100*(k/20) + 5*(k%20). Anything else answers exception 02.
 */
public final class SimulatedMemo {

    /** The device families the app knows: name prefix, product code, device-type word (type 30). */
    public enum Family {
        /** BLE, one channel. */
        BT1("GWD6788", "VE767600", 0x0011, 0x00),
        /** BLE, two channels. */
        BT2("GWD6789", "VE767700", 0x0012, 0x00),
        /** NFC DW, one channel. */
        DW("GWD6782", "VE339800", 0x0121, 0x00),
        /** NFC DW2, two channels. */
        DW2("GWD6783", "VE341400", 0x0122, 0x00),
        /** NFC AST2, two astronomical channels. */
        AST2("GWD6786", "VE343000", 0x0062, 0x03);

        public final String namePrefix;
        public final String productCode;
        public final int deviceType;
        public final int channelTypes;

        Family(String namePrefix, String productCode, int deviceType, int channelTypes) {
            this.namePrefix = namePrefix;
            this.productCode = productCode;
            this.deviceType = deviceType;
            this.channelTypes = channelTypes;
        }
    }

    // Register addresses (DECISIONS.md).
    public static final int REG_FIRMWARE = 0x0000;
    public static final int REG_DEVICE_TYPE = 0x0003;
    public static final int REG_BATTERY = 0x0004;
    public static final int REG_CLOCK_PARAMETERS = 0x0100;
    public static final int CLOCK_PARAMETER_REGISTERS = 0x18;
    /** Start register and register count of P1, P2, P3, P4 (types 20-23). */
    public static final int[][] CLOCK_PARTS = {{0x0100, 7}, {0x0107, 7}, {0x010E, 4}, {0x0112, 6}};
    public static final int REG_DATE_TIME = 0x0140;
    public static final int REG_SUNRISE = 0x0143;
    public static final int REG_SUNSET = 0x0144;
    public static final int REG_CHANNEL_STATE = 0x0150;
    public static final int MAX_CHANNELS = 8;
    public static final int REG_RELAY_HOURS = 0x0160;
    public static final int REG_CONFIRM_PARAMETERS = 0x0200;
    public static final int REG_CONFIRM_PROGRAMS = 0x0201;
    public static final int REG_PROGRAMS = 0x1000;
    public static final int PROGRAM_SLOTS = 120;
    public static final int REGISTERS_PER_PROGRAM = 5;
    /** Header word of an empty program slot (programma = 7), the rest zero. */
    public static final int EMPTY_PROGRAM_HEADER = 0x0007;
    /** Sunrise/sunset byte meaning "not computed". */
    public static final int NOT_COMPUTED = 64;
    /** Length of the device name that NFC replies start with (and NFC requests are prefixed by). */
    public static final int NAME_LENGTH = 17;

    public static final int EXC_ILLEGAL_FUNCTION = 0x01;
    public static final int EXC_ILLEGAL_ADDRESS = 0x02;
    public static final int EXC_ILLEGAL_VALUE = 0x03;

    private static final int ADDRESS_SPACE = 0x1258;
    private static final int NONE = 0, RO = 1, RW = 2, COMMAND = 3;

    private final Family family;
    private final String name;
    private final int slaveAddress = 1;
    private final int[] regs = new int[ADDRESS_SPACE];
    private final byte[] access = new byte[ADDRESS_SPACE];

    private LocalDateTime clockBase;
    private long clockBaseNanos;
    private boolean clockRunning;

    private boolean responding = true;
    private int programConfirmations;
    private final List<String> exchanges = new ArrayList<>();

    /** A new device of the family, with a name such as "GWD6788-SIM000001" (17 characters). */
    public SimulatedMemo(Family family, String name) {
        if (name.length() > NAME_LENGTH) {
            throw new IllegalArgumentException("a device name has at most 17 characters: " + name);
        }
        this.family = family;
        this.name = name;
        range(0x0000, 5, RO);
        range(REG_CLOCK_PARAMETERS, CLOCK_PARAMETER_REGISTERS, RW);
        range(REG_DATE_TIME, 3, RW);
        range(REG_SUNRISE, 2, RO);
        range(REG_CHANNEL_STATE, MAX_CHANNELS, RW);
        range(REG_RELAY_HOURS, 4, RO);
        range(REG_CONFIRM_PARAMETERS, 2, COMMAND);
        range(REG_PROGRAMS, 6 * 100, RW);
        factoryReset();
    }

    /** Name from the family prefix and a serial number, e.g. (BT1, 1) → "GWD6788-SIM000001". */
    public static String defaultName(Family family, int serial) {
        return String.format(Locale.ROOT, "%s-SIM%06d", family.namePrefix, serial % 1_000_000);
    }

    private void range(int start, int count, int kind) {
        Arrays.fill(access, start, start + count, (byte) kind);
    }

    // ---------------------------------------------------------------------------------------
    // Factory state
    // ---------------------------------------------------------------------------------------

    /** Back to the values of a new device: empty programs, default clock parameters, relays off. */
    public synchronized void factoryReset() {
        Arrays.fill(regs, 0);
        setFirmwareLocked(0x0105, 12, 3, 2024);
        regs[REG_DEVICE_TYPE] = family.deviceType;
        regs[REG_BATTERY] = 0x001E; // no flags, 3.0 V
        // P1: Italy, Monday first, DST on (EU rule), no sunrise/sunset correction
        putBytes(CLOCK_PARTS[0][0], "00 08 00 00 03 34 00 02 0A 34 00 03 00 00");
        // P2: UTC+1 (4 quarter hours), coordinates 0 (not set), no random delays
        putBytes(CLOCK_PARTS[1][0], "04 00 00 00 00 00 00 00 00 00 00 00 00 00");
        // P3: PIN disabled, channel types
        putBytes(CLOCK_PARTS[2][0], String.format(Locale.ROOT, "FF FF 00 00 00 00 00 %02X", family.channelTypes));
        // P4: product code (8 ASCII) + serial number
        byte[] p4 = new byte[12];
        byte[] code = family.productCode.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(code, 0, p4, 0, Math.min(8, code.length));
        int serial = name.hashCode();
        for (int i = 0; i < 4; i++) {
            p4[8 + i] = (byte) (serial >> (24 - 8 * i));
        }
        putBytes(CLOCK_PARTS[3][0], p4);
        for (int k = 0; k < PROGRAM_SLOTS; k++) {
            regs[programRegister(k)] = EMPTY_PROGRAM_HEADER;
        }
        clockBase = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
        clockBaseNanos = System.nanoTime();
        clockRunning = false;
        programConfirmations = 0;
        exchanges.clear();
    }

    // ---------------------------------------------------------------------------------------
    // Identity
    // ---------------------------------------------------------------------------------------

    public Family family() {
        return family;
    }

    /** The device name (BLE advertised name, NFC reply prefix). */
    public String name() {
        return name;
    }

    /** The 17-byte name as the NFC replies carry it (ASCII, zero padded). */
    public byte[] nameBytes() {
        byte[] b = new byte[NAME_LENGTH];
        byte[] n = name.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(n, 0, b, 0, n.length);
        return b;
    }

    // ---------------------------------------------------------------------------------------
    // Registers (a test's own view; no access checks)
    // ---------------------------------------------------------------------------------------

    /** Sets registers from start (read-only ones too: this is the test's hand, not the app's). */
    public synchronized void setRegisters(int start, int... values) {
        for (int i = 0; i < values.length; i++) {
            checkKnown(start + i);
            writeRegister(start + i, values[i] & 0xFFFF);
        }
    }

    /** Registers from start as spaced uppercase hex bytes, e.g. "00 11". */
    public synchronized String registersHex(int start, int count) {
        return Hex.spaced(registerBytes(start, count));
    }

    /** Sets registers from start to the given hex bytes (even count; spaces ignored). */
    public synchronized void setRegistersHex(int start, String hexBytes) {
        byte[] b = Hex.parse(hexBytes);
        if (b.length % 2 != 0) {
            throw new IllegalArgumentException("registers need an even number of bytes: " + hexBytes);
        }
        for (int i = 0; i < b.length / 2; i++) {
            checkKnown(start + i);
            writeRegister(start + i, ((b[2 * i] & 0xFF) << 8) | (b[2 * i + 1] & 0xFF));
        }
    }

    private void checkKnown(int address) {
        if (address < 0 || address >= ADDRESS_SPACE || access[address] == NONE) {
            throw new IllegalArgumentException(String.format(Locale.ROOT, "no register 0x%04X", address));
        }
    }

    private byte[] registerBytes(int start, int count) {
        byte[] out = new byte[2 * count];
        for (int i = 0; i < count; i++) {
            int v = readRegister(start + i);
            out[2 * i] = (byte) (v >> 8);
            out[2 * i + 1] = (byte) v;
        }
        return out;
    }

    private void putBytes(int start, String hex) {
        putBytes(start, Hex.parse(hex));
    }

    private void putBytes(int start, byte[] b) {
        for (int i = 0; i < b.length / 2; i++) {
            regs[start + i] = ((b[2 * i] & 0xFF) << 8) | (b[2 * i + 1] & 0xFF);
        }
    }

    private int readRegister(int a) {
        if (a >= REG_DATE_TIME && a < REG_DATE_TIME + 3) {
            byte[] t = clockBytes(clock());
            int i = 2 * (a - REG_DATE_TIME);
            return ((t[i] & 0xFF) << 8) | (t[i + 1] & 0xFF);
        }
        if (a == REG_SUNRISE || a == REG_SUNSET) {
            int[] hm = SunTimes.compute(this, a == REG_SUNRISE);
            return (hm[0] << 8) | hm[1]; // d0 (high byte) minutes, d1 hours
        }
        if (access[a] == COMMAND) {
            return 0;
        }
        return regs[a];
    }

    private void writeRegister(int a, int v) {
        if (a >= REG_DATE_TIME && a < REG_DATE_TIME + 3) {
            byte[] t = clockBytes(clock());
            int i = 2 * (a - REG_DATE_TIME);
            t[i] = (byte) (v >> 8);
            t[i + 1] = (byte) v;
            setClockLocked(clockFromBytes(t));
            return;
        }
        regs[a] = v;
    }

    // ---------------------------------------------------------------------------------------
    // Programs
    // ---------------------------------------------------------------------------------------

    /** First register of program slot k (0-119). */
    public static int programRegister(int slot) {
        if (slot < 0 || slot >= PROGRAM_SLOTS) {
            throw new IllegalArgumentException("program slot 0-119: " + slot);
        }
        return REG_PROGRAMS + 100 * (slot / 20) + REGISTERS_PER_PROGRAM * (slot % 20);
    }

    /** The 10 bytes of slot k as spaced uppercase hex ("00 07 00 00 00 00 00 00 00 00" if empty). */
    public synchronized String program(int slot) {
        return registersHex(programRegister(slot), REGISTERS_PER_PROGRAM);
    }

    /** Stores 10 bytes (e.g. ModelProgramma.generaMessaggioScrittura()) in slot k. */
    public synchronized void setProgram(int slot, String hex10Bytes) {
        byte[] b = Hex.parse(hex10Bytes);
        if (b.length != 2 * REGISTERS_PER_PROGRAM) {
            throw new IllegalArgumentException("a program is 10 bytes: " + hex10Bytes);
        }
        setRegistersHex(programRegister(slot), hex10Bytes);
    }

    /** The reply frame the device gives to a read of slot k, as spaced hex (what BLE stores). */
    public synchronized String programReplyFrame(int slot) {
        return Hex.spaced(readReply(programRegister(slot), REGISTERS_PER_PROGRAM));
    }

    // ---------------------------------------------------------------------------------------
    // Clock parameters P1-P4
    // ---------------------------------------------------------------------------------------

    /** Part 1-4 (types 20-23) as spaced hex: P1 14 bytes, P2 14, P3 8, P4 12. */
    public synchronized String clockParameters(int part) {
        int[] p = CLOCK_PARTS[part - 1];
        return registersHex(p[0], p[1]);
    }

    public synchronized void setClockParameters(int part, String hexBytes) {
        int[] p = CLOCK_PARTS[part - 1];
        if (Hex.parse(hexBytes).length != 2 * p[1]) {
            throw new IllegalArgumentException("P" + part + " is " + 2 * p[1] + " bytes: " + hexBytes);
        }
        setRegistersHex(p[0], hexBytes);
    }

    /** Latitude in degrees from P2 (north positive). */
    public synchronized double latitude() {
        return coordinate(0x0108, 0x0109);
    }

    /** Longitude in degrees from P2 (east positive). */
    public synchronized double longitude() {
        return coordinate(0x010A, 0x010B);
    }

    /** Time zone from P2 byte 0: signed quarter hours, in minutes. */
    public synchronized int timeZoneMinutes() {
        return ((byte) (regs[0x0107] >> 8)) * 15;
    }

    /** P1 flag bit 3: daylight saving time enabled. */
    public synchronized boolean daylightSavingEnabled() {
        return (regs[0x0100] & 0x08) != 0;
    }

    private double coordinate(int wordReg, int secMinReg) {
        int w = regs[wordReg];
        int secMin = regs[secMinReg];
        double v = (w & 0x7FFF) + ((secMin & 0xFF) / 60.0) + ((secMin >> 8) / 3600.0);
        return ((w >> 15) & 1) == 1 ? v : -v;
    }

    /** How many times the app confirmed programs (write 0x0001 to 0x0201). */
    public synchronized int programConfirmations() {
        return programConfirmations;
    }

    // ---------------------------------------------------------------------------------------
    // Date and time (registers 0x0140-0x0142: s, min, h, day, month, year-2000)
    // ---------------------------------------------------------------------------------------

    /** The device's current date and time. */
    public synchronized LocalDateTime clock() {
        if (!clockRunning) {
            return clockBase;
        }
        long s = (System.nanoTime() - clockBaseNanos) / 1_000_000_000L;
        return clockBase.plusSeconds(s);
    }

    public synchronized void setClock(LocalDateTime t) {
        setClockLocked(t.truncatedTo(ChronoUnit.SECONDS));
    }

    /** A running clock advances with host time; the default is stopped, so reads are exact. */
    public synchronized void setClockRunning(boolean running) {
        LocalDateTime now = clock();
        clockRunning = running;
        setClockLocked(now);
    }

    private void setClockLocked(LocalDateTime t) {
        clockBase = t;
        clockBaseNanos = System.nanoTime();
    }

    private static byte[] clockBytes(LocalDateTime t) {
        return new byte[]{(byte) t.getSecond(), (byte) t.getMinute(), (byte) t.getHour(),
                (byte) t.getDayOfMonth(), (byte) t.getMonthValue(), (byte) (t.getYear() - 2000)};
    }

    /** Null when the bytes are no valid date and time. */
    private static LocalDateTime clockFromBytes(byte[] t) {
        try {
            return LocalDateTime.of(2000 + (t[5] & 0xFF), t[4] & 0xFF, t[3] & 0xFF, t[2] & 0xFF, t[1] & 0xFF, t[0] & 0xFF);
        } catch (DateTimeException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Other state
    // ---------------------------------------------------------------------------------------

    public synchronized void setFirmware(int code, int day, int month, int year) {
        setFirmwareLocked(code, day, month, year);
    }

    private void setFirmwareLocked(int code, int day, int month, int year) {
        regs[REG_FIRMWARE] = code & 0xFFFF;
        regs[REG_FIRMWARE + 1] = (day << 8) | month;
        regs[REG_FIRMWARE + 2] = year & 0xFFFF;
    }

    /** Battery: voltage in tenths of a volt, flags scarica (bit 0) and problemi (bit 1). */
    public synchronized void setBattery(int tenthsOfVolt, boolean low, boolean problem) {
        regs[REG_BATTERY] = ((low ? 1 : 0) | (problem ? 2 : 0)) << 8 | (tenthsOfVolt & 0xFF);
    }

    public synchronized boolean channelOn(int channel) {
        return (regs[channelRegister(channel)] & 0xFF) == 1;
    }

    private static int channelRegister(int channel) {
        if (channel < 1 || channel > MAX_CHANNELS) {
            throw new IllegalArgumentException("channel 1-8: " + channel);
        }
        return REG_CHANNEL_STATE + channel - 1;
    }

    /** Relay running hours of channel 1 or 2 (u32). */
    public synchronized void setRelayHours(int channel, long hours) {
        int r = REG_RELAY_HOURS + 2 * (channel - 1);
        if (channel < 1 || channel > 2) throw new IllegalArgumentException("channel 1-2: " + channel);
        regs[r] = (int) (hours >> 16) & 0xFFFF;
        regs[r + 1] = (int) hours & 0xFFFF;
    }

    /** false: the device ignores every request (no reply), e.g. to test the app's timeouts. */
    public synchronized void setResponding(boolean responding) {
        this.responding = responding;
    }

    /** Every request and its reply ("-" for none), as "request -> reply" in spaced hex. */
    public synchronized List<String> exchanges() {
        return Collections.unmodifiableList(new ArrayList<>(exchanges));
    }

    public synchronized void clearExchanges() {
        exchanges.clear();
    }

    // ---------------------------------------------------------------------------------------
    // Modbus RTU slave
    // ---------------------------------------------------------------------------------------

    /**
     * Handles one request as a transport delivers it: a bare RTU frame (BLE, the NFC firmware
     * read) or the 17-byte device name followed by the frame (NFC). Returns the bare reply frame,
     * or null when the device does not answer (bad CRC, other slave, other device name,
     * broadcast, not responding).
     */
    public synchronized byte[] handleRequest(byte[] payload) {
        byte[] frame = payload;
        byte[] reply;
        if (!validFrame(payload) && payload.length > NAME_LENGTH) {
            byte[] prefix = Arrays.copyOf(payload, NAME_LENGTH);
            frame = Arrays.copyOfRange(payload, NAME_LENGTH, payload.length);
            reply = Arrays.equals(prefix, nameBytes()) ? handleFrame(frame) : null;
        } else {
            reply = handleFrame(frame);
        }
        exchanges.add(Hex.spaced(payload) + " -> " + (reply == null ? "-" : Hex.spaced(reply)));
        return reply;
    }

    private static boolean validFrame(byte[] f) {
        return f.length >= 4 && Crc16Modbus.check(f);
    }

    private byte[] handleFrame(byte[] f) {
        if (!responding || !validFrame(f)) {
            return null;
        }
        int slave = f[0] & 0xFF;
        if (slave != slaveAddress && slave != 0) {
            return null;
        }
        int fn = f[1] & 0xFF;
        byte[] reply;
        switch (fn) {
            case 0x03:
                reply = f.length == 8 ? read(u16(f, 2), u16(f, 4)) : exception(fn, EXC_ILLEGAL_VALUE);
                break;
            case 0x06:
                reply = f.length == 8 ? writeSingle(u16(f, 2), u16(f, 4), f) : exception(fn, EXC_ILLEGAL_VALUE);
                break;
            case 0x10:
                reply = writeMultiple(f);
                break;
            default:
                reply = exception(fn, EXC_ILLEGAL_FUNCTION);
        }
        return slave == 0 ? null : reply; // broadcast: applied, never answered
    }

    private byte[] read(int start, int count) {
        if (count < 1 || count > 125) {
            return exception(0x03, EXC_ILLEGAL_VALUE);
        }
        for (int a = start; a < start + count; a++) {
            if (a >= ADDRESS_SPACE || access[a] == NONE) {
                return exception(0x03, EXC_ILLEGAL_ADDRESS);
            }
        }
        return readReply(start, count);
    }

    private byte[] readReply(int start, int count) {
        byte[] data = registerBytes(start, count);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(slaveAddress);
        out.write(0x03);
        out.write(data.length);
        out.write(data, 0, data.length);
        return Crc16Modbus.append(out.toByteArray());
    }

    private byte[] writeSingle(int address, int value, byte[] request) {
        if (address >= ADDRESS_SPACE || (access[address] != RW && access[address] != COMMAND)) {
            return exception(0x06, EXC_ILLEGAL_ADDRESS);
        }
        int[] values = {value};
        if (!acceptable(address, values)) {
            return exception(0x06, EXC_ILLEGAL_VALUE);
        }
        apply(address, values);
        return request.clone(); // the normal response echoes the request
    }

    private byte[] writeMultiple(byte[] f) {
        if (f.length < 9) {
            return exception(0x10, EXC_ILLEGAL_VALUE);
        }
        int start = u16(f, 2);
        int count = u16(f, 4);
        int bytes = f[6] & 0xFF;
        if (count < 1 || count > 123 || bytes != 2 * count || f.length != 9 + bytes) {
            return exception(0x10, EXC_ILLEGAL_VALUE);
        }
        for (int a = start; a < start + count; a++) {
            if (a >= ADDRESS_SPACE || (access[a] != RW && access[a] != COMMAND)) {
                return exception(0x10, EXC_ILLEGAL_ADDRESS);
            }
        }
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = u16(f, 7 + 2 * i);
        }
        if (!acceptable(start, values)) {
            return exception(0x10, EXC_ILLEGAL_VALUE);
        }
        apply(start, values);
        return Crc16Modbus.append(Arrays.copyOf(f, 6));
    }

    /** What the device refuses with exception 03: bad command values, impossible dates, outputs other than 0/1. */
    private boolean acceptable(int start, int[] values) {
        byte[] t = clockBytes(clock());
        boolean touchesClock = false;
        for (int i = 0; i < values.length; i++) {
            int a = start + i;
            int v = values[i];
            if (access[a] == COMMAND && v != 0x0001) {
                return false;
            }
            if (a >= REG_CHANNEL_STATE && a < REG_CHANNEL_STATE + MAX_CHANNELS && (v & 0xFF) > 1) {
                return false;
            }
            if (a >= REG_DATE_TIME && a < REG_DATE_TIME + 3) {
                int j = 2 * (a - REG_DATE_TIME);
                t[j] = (byte) (v >> 8);
                t[j + 1] = (byte) v;
                touchesClock = true;
            }
        }
        return !touchesClock || clockFromBytes(t) != null;
    }

    private void apply(int start, int[] values) {
        byte[] t = null;
        for (int i = 0; i < values.length; i++) {
            int a = start + i;
            int v = values[i];
            if (a >= REG_DATE_TIME && a < REG_DATE_TIME + 3) {
                if (t == null) t = clockBytes(clock());
                int j = 2 * (a - REG_DATE_TIME);
                t[j] = (byte) (v >> 8);
                t[j + 1] = (byte) v;
            } else if (a == REG_CONFIRM_PROGRAMS) {
                programConfirmations++;
            } else {
                regs[a] = v;
            }
        }
        if (t != null) {
            setClockLocked(clockFromBytes(t));
        }
    }

    private byte[] exception(int function, int code) {
        return Crc16Modbus.append(new byte[]{(byte) slaveAddress, (byte) (function | 0x80), (byte) code});
    }

    private static int u16(byte[] b, int i) {
        return ((b[i] & 0xFF) << 8) | (b[i + 1] & 0xFF);
    }

    /** Expected length of the RTU request that starts the buffer, or -1 if not yet known. */
    static int expectedRequestLength(byte[] buf, int len) {
        if (len < 2) return -1;
        switch (buf[1] & 0xFF) {
            case 0x03:
            case 0x06:
                return 8;
            case 0x10:
                return len < 7 ? -1 : 9 + (buf[6] & 0xFF);
            default:
                return len; // unknown function: take what came (the device answers exception 01)
        }
    }

    // ---------------------------------------------------------------------------------------
    // Sunrise and sunset (registers 0x0143 / 0x0144)
    // ---------------------------------------------------------------------------------------

    /** NOAA sunrise equation at the P2 coordinates for the clock's date, in the device's local time. */
    static final class SunTimes {
        /** {minutes, hours}; {64, 64} when the coordinates are not set or the sun does not rise/set. */
        static int[] compute(SimulatedMemo m, boolean sunrise) {
            double lat = m.latitude();
            double lon = m.longitude();
            if (lat == 0 && lon == 0) {
                return new int[]{NOT_COMPUTED, NOT_COMPUTED};
            }
            LocalDate d = m.clock().toLocalDate();
            int n = d.getDayOfYear();
            // The NOAA fractional year also adds (hour - 12) / 24; leaving that term out evaluates
            // every day as at 12:00.
            double gamma = 2 * Math.PI / (d.isLeapYear() ? 366 : 365) * (n - 1);
            double eqTime = 229.18 * (0.000075 + 0.001868 * Math.cos(gamma) - 0.032077 * Math.sin(gamma)
                    - 0.014615 * Math.cos(2 * gamma) - 0.040849 * Math.sin(2 * gamma));
            double decl = 0.006918 - 0.399912 * Math.cos(gamma) + 0.070257 * Math.sin(gamma)
                    - 0.006758 * Math.cos(2 * gamma) + 0.000907 * Math.sin(2 * gamma)
                    - 0.002697 * Math.cos(3 * gamma) + 0.00148 * Math.sin(3 * gamma);
            double phi = Math.toRadians(lat);
            double cosHa = Math.cos(Math.toRadians(90.833)) / (Math.cos(phi) * Math.cos(decl)) - Math.tan(phi) * Math.tan(decl);
            if (cosHa > 1 || cosHa < -1) {
                return new int[]{NOT_COMPUTED, NOT_COMPUTED};
            }
            double ha = Math.toDegrees(Math.acos(cosHa));
            double utcMinutes = 720 - 4 * (lon + (sunrise ? ha : -ha)) - eqTime;
            int offset = m.timeZoneMinutes() + (m.daylightSavingEnabled() && inEuSummerTime(d) ? 60 : 0);
            int local = (int) Math.round(utcMinutes + offset);
            local = ((local % 1440) + 1440) % 1440;
            return new int[]{local % 60, local / 60};
        }

        private static boolean inEuSummerTime(LocalDate d) {
            LocalDate start = d.withMonth(3).with(TemporalAdjusters.lastInMonth(DayOfWeek.SUNDAY));
            LocalDate end = d.withMonth(10).with(TemporalAdjusters.lastInMonth(DayOfWeek.SUNDAY));
            // This goes by date only. The EU switch happens at 01:00 UTC, but here the whole last
            // Sunday of March counts as summer time and the whole last Sunday of October as
            // standard time.
            return !d.isBefore(start) && d.isBefore(end);
        }
    }
}
