/*
 * STAND-IN (test/run classpath only, used under Robolectric): the NFC-V side of a simulated Memo,
 * i.e. the dynamic NFC tag with a fast-transfer mailbox that the app's ComunicazioneMemoNFC talks
 * to through NfcV.transceive (answered by ShadowMemoNfcV). Mailbox requests carry the device
 * name + a Modbus RTU frame; the SimulatedMemo register model computes the reply, which the tag
 * hands back as the 17-byte device name + the reply frame.
 */
package memo.standin;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.NfcV;
import android.os.Bundle;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * A simulated Memo tag. Commands (ISO 15693, flags byte first; custom ones carry IC manufacturer
 * code 02): 0x2B get system info; 0xB3 present password; 0xAE / 0xAD write / read dynamic
 * configuration (register 0x0D = mailbox control: 0x01 enabled and empty, 0x43 reply waiting
 * for the phone); 0xAA write message; 0xAC read message. Replies start with the flags byte 00
 * (01 + error code on error).
 */
public final class SimulatedMemoNfc {

    /** The technology number of NFC-V in Tag (hidden TagTechnology.NFC_V). */
    static final int TECH_NFC_V = 5;
    /** Mailbox control bits (register 0x0D). */
    static final int MB_EN = 0x01, HOST_PUT_MSG = 0x02, HOST_CURRENT_MSG = 0x40;
    static final int MAILBOX_SIZE = 256;
    static final int ERR_NOT_SUPPORTED = 0x01, ERR_NOT_RECOGNIZED = 0x02, ERR_UNKNOWN = 0x0F;

    private final SimulatedMemo memo;
    private final byte[] uid;
    private volatile boolean inField = true;
    private byte[] password = new byte[8];

    // mailbox
    private boolean mailboxEnabled;
    private boolean securitySessionOpen;
    private byte[] hostMessage;

    /** uid: the 8 bytes Tag.getId() gives (least significant first, last byte E0). */
    public SimulatedMemoNfc(SimulatedMemo memo, byte[] uid) {
        if (uid.length != 8) throw new IllegalArgumentException("an NFC-V UID has 8 bytes");
        this.memo = memo;
        this.uid = uid.clone();
    }

    /** A UID for serial number n: n (5 bytes, LSB first), product 0x24, maker 0x02, 0xE0. */
    public static byte[] defaultUid(long serial) {
        byte[] id = new byte[8];
        for (int i = 0; i < 5; i++) id[i] = (byte) (serial >> (8 * i));
        id[5] = 0x24;
        id[6] = 0x02;
        id[7] = (byte) 0xE0;
        return id;
    }

    public SimulatedMemo memo() {
        return memo;
    }

    /**
     * The key ComunicazioneMemoNFC stores as ElencoMemo.MemoAddress: ":" + hex characters 3-19
     * of the system-info reply + ":".
     */
    public String appAddress() {
        return ":" + Hex.plain(systemInfo()).substring(3, 20) + ":";
    }

    public boolean inField() {
        return inField;
    }

    /** false: the phone is taken away; connect/transceive throw TagLostException. */
    public void setInField(boolean inField) {
        this.inField = inField;
    }

    // ---------------------------------------------------------------------------------------
    // Tag and delivery
    // ---------------------------------------------------------------------------------------

    /** A Tag for this memo, with the NfcV technology, as Android builds it on discovery. */
    public Tag newTag() {
        Bundle extras = new Bundle();
        extras.putByte(NfcV.EXTRA_RESP_FLAGS, (byte) 0);
        extras.putByte(NfcV.EXTRA_DSFID, (byte) 0);
        inField = true;
        return Tag.createMockTag(uid.clone(), new int[]{TECH_NFC_V}, new Bundle[]{extras}, 0L);
    }

    /** The intent foreground dispatch delivers to target: ACTION_TECH_DISCOVERED with EXTRA_TAG and EXTRA_ID. */
    public Intent discoveryIntent(Activity target) {
        return new Intent(target, target.getClass())
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .setAction(NfcAdapter.ACTION_TECH_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, newTag())
                .putExtra(NfcAdapter.EXTRA_ID, uid.clone());
    }

    /**
     * Holds the phone over the memo: the tag goes to the activity that has NFC foreground
     * dispatch on (onNewIntent). Returns that activity. The app then talks to the tag on its own
     * AsyncTask thread: wait with MemoStandIns.waitUntil(...).
     */
    public Activity tap() {
        Activity target = MemoStandIns.nfcForegroundActivity();
        if (target == null) {
            throw new IllegalStateException("no activity has NFC foreground dispatch on (resumed, NFC permission granted?)");
        }
        tap(target);
        return target;
    }

    /** Delivers the tag to the given activity's onNewIntent (no pause/resume around it). */
    public void tap(Activity target) {
        Intent intent = discoveryIntent(target);
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(target, intent);
    }

    // ---------------------------------------------------------------------------------------
    // RF side
    // ---------------------------------------------------------------------------------------

    /** One NfcV.transceive: the ISO 15693 command in, the tag's reply out. */
    public synchronized byte[] transceive(byte[] cmd) throws IOException {
        if (!inField) {
            throw new TagLostException("Tag was lost.");
        }
        if (cmd.length < 2) {
            return error(ERR_NOT_RECOGNIZED);
        }
        int command = cmd[1] & 0xFF;
        int p = 2;
        if (command >= 0xA0 && command <= 0xDF) { // custom command: IC manufacturer code
            if (cmd.length < 3 || cmd[2] != 0x02) return error(ERR_NOT_RECOGNIZED);
            p = 3;
        }
        // The flags byte cmd[0] is never read. Under ISO 15693, an addressed request (flag 0x20)
        // carries the 8-byte UID before the parameters. Here that UID would be taken as
        // parameters, so only non-addressed requests parse as intended.
        byte[] a = Arrays.copyOfRange(cmd, p, cmd.length);
        switch (command) {
            case 0x2B:
                return systemInfo();
            case 0xB3:
                return presentPassword(a);
            case 0xAE:
                return writeDynamicConfig(a);
            case 0xAD:
                return readDynamicConfig(a);
            case 0xAA:
                return writeMessage(a);
            case 0xAC:
                return readMessage(a);
            default:
                return error(ERR_NOT_SUPPORTED);
        }
    }

    private byte[] systemInfo() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00); // flags
        out.write(0x0F); // DSFID, AFI, memory size and IC reference follow
        out.write(uid, 0, uid.length);
        out.write(0x00); // DSFID
        out.write(0x00); // AFI
        out.write(0x7F); // 128 blocks
        out.write(0x03); // of 4 bytes
        out.write(0x24); // IC reference
        return out.toByteArray();
    }

    private byte[] presentPassword(byte[] a) {
        if (a.length != 9 || a[0] != 0x00) return error(ERR_UNKNOWN);
        securitySessionOpen = Arrays.equals(Arrays.copyOfRange(a, 1, 9), password);
        return securitySessionOpen ? ok() : error(ERR_UNKNOWN);
    }

    private byte[] writeDynamicConfig(byte[] a) {
        if (a.length != 2 || a[0] != 0x0D) return error(ERR_NOT_RECOGNIZED);
        boolean enable = (a[1] & MB_EN) != 0;
        if (!enable || !mailboxEnabled) { // switching the mailbox off (or on) empties it
            hostMessage = null;
        }
        mailboxEnabled = enable;
        return ok();
    }

    private byte[] readDynamicConfig(byte[] a) {
        if (a.length != 1 || a[0] != 0x0D) return error(ERR_NOT_RECOGNIZED);
        return new byte[]{0, (byte) mailboxControl()};
    }

    private int mailboxControl() {
        if (!mailboxEnabled) return 0;
        return hostMessage != null ? MB_EN | HOST_PUT_MSG | HOST_CURRENT_MSG : MB_EN;
    }

    private byte[] writeMessage(byte[] a) {
        if (!mailboxEnabled || hostMessage != null || a.length < 1) {
            return error(ERR_UNKNOWN); // mailbox off or not empty
        }
        int length = (a[0] & 0xFF) + 1;
        if (a.length != 1 + length || length > MAILBOX_SIZE) {
            return error(ERR_UNKNOWN);
        }
        deviceTakesMessage(Arrays.copyOfRange(a, 1, a.length));
        return ok();
    }

    /** The device reads the request from the mailbox and, if it answers, puts name + reply there. */
    private void deviceTakesMessage(byte[] request) {
        byte[] reply = memo.handleRequest(request);
        if (reply != null) {
            byte[] name = memo.nameBytes();
            hostMessage = Arrays.copyOf(name, name.length + reply.length);
            System.arraycopy(reply, 0, hostMessage, name.length, reply.length);
        }
    }

    private byte[] readMessage(byte[] a) {
        if (a.length != 2 || a[0] != 0 || a[1] != 0) return error(ERR_NOT_RECOGNIZED);
        if (hostMessage == null) return error(ERR_UNKNOWN);
        byte[] out = new byte[1 + hostMessage.length];
        System.arraycopy(hostMessage, 0, out, 1, hostMessage.length);
        hostMessage = null; // read to the end: the mailbox is free again
        return out;
    }

    private static byte[] ok() {
        return new byte[]{0x00};
    }

    private static byte[] error(int code) {
        return new byte[]{0x01, (byte) code};
    }
}
