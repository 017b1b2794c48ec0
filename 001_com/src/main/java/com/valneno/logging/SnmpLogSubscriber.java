/*
 * Sends log messages as SNMPv1 trap datagrams over UDP to host:port targets that are parsed once,
 * at construction. write filters by level, builds the text and calls sendTrap for each target.
 * sendTrap calls buildPDU, which assembles the BER packet from the inside out using the static
 * encoders. No connection state is kept between calls, so open and close have nothing to do.
 */
package com.valneno.logging;

import com.valneno.common.ValnenoException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;
import java.util.Vector;

public class SnmpLogSubscriber extends LogSubscriber {

  // NOTE: V1 only
  private String community = "public";
  /**
   * Stays empty if the spec has no entries; write then sends nothing and returns silently.
   */
  private TrapTarget[] targets = new TrapTarget[0];

  public SnmpLogSubscriber(String uid, String target, String community) {
    super(uid);
    this.community = community;
    resolveTargets(target);
  }

  public SnmpLogSubscriber(String uid, String target) {
    super(uid);
    resolveTargets(target);
  }

  /**
   * Entries are comma-separated, as host or host:port, and the port defaults to 162. An unparsable
   * port keeps 162 after printing the stack trace. For example, "a:1162,b" yields a:1162 and
   * b:162. Host names are resolved only when a trap is sent.
   */
  private void resolveTargets(String spec) {
    Vector v = new Vector();
    StringTokenizer st = new StringTokenizer(spec, ",");
    while (st.hasMoreTokens()) {
      TrapTarget tt = new TrapTarget();
      tt.port = 162;
      String t = st.nextToken();
      if (t.indexOf(":") == -1) {
        tt.host = t;
      } else {
        tt.host = t.substring(0, t.indexOf(":"));
        try {
          tt.port = Integer.parseInt(t.substring(t.indexOf(":") + 1));
        } catch (NumberFormatException nfe) {
          nfe.printStackTrace();
        }
      }
      v.addElement(tt);
    }
    targets = new TrapTarget[v.size()];
    v.copyInto(targets);
  }

  public void open() throws LogException {
  }

  public void close() throws LogException {
  }

  public void write(LogMessage m) throws LogException {
    // Severity numbers grow as importance falls (CRITICAL is 0), so anything above the configured
    // level is dropped.
    if (m.getSeverity() > getLogLevel()) return;
    String addition = "";
    // Try to see if we have an ValnenoException here
    if (m.hasThrowable()) {
      Throwable th = m.getThrowable();
      // A ValnenoException cause prefixes its code, so code 5004 with the event "disk full" sends
      // "5004:disk full".
      if (th instanceof ValnenoException) addition = addition + ((ValnenoException) th).getCode() + ":";
    }
    String msg = addition + m.getEvent();
    try {
      // The first target that fails stops the loop, so later targets get nothing; the failure is
      // rethrown with code 5001 and this subscriber's UID.
      for (int i = 0; i < targets.length; i++) {
        sendTrap(targets[i].host, targets[i].port, msg, community);
      }
    } catch (Throwable th) {
      throw new LogException("Unable to send trap", 5001, getUID(), th);
    }
  }

  /**
   * Gives the big-endian bytes with no leading zeros: 5001 (0x1389) becomes {0x13, 0x89}. Zero or
   * a negative value gives an empty array.
   */
  public static byte[] toVariableLengthByteArray(long r) {
    byte[] out = new byte[8];
    int vptr = 0;
    while (r > 0) {
      out[vptr] = (byte) (r & 0xff);
      r >>= 8;
      vptr++;
    }
    byte[] ret = new byte[vptr];
    for (int i = 0; i < vptr; i++)
      ret[ret.length - (1 + i)] = out[i];
    return ret;
  }

  public static byte[] encodeIPAddr(InetAddress ip) {
    byte[] out = new byte[6];
    out[0] = 0x40;
    out[1] = 0x04;
    byte[] ipb = ip.getAddress();
    for (int i = 0; i < 4; i++)
      out[i + 2] = ipb[i];
    return out;
  }

  /**
   * Encodes in base 128, with the high bit set on every byte except the last; bytes are collected
   * low-first and then reversed. For example, 4731 = 36*128 + 123 gives {0xA4, 0x7B}.
   */
  public static byte[] getASNBytes(int val) throws IOException {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    bos.write((byte) (val & 0x7F)); // Strip out high order bit
    val >>= 7;
    while (val != 0) {
      bos.write((byte) ((val & 0x7F) | 0x80)); // Set high order bit
      val >>= 7;
    }
    byte[] ret = bos.toByteArray(), rret = new byte[ret.length];
    for (int i = 0; i < ret.length; i++)
      rret[ret.length - (1 + i)] = ret[i];
    return rret;
  }

  /**
   * Uses the short form below 128, otherwise 0x81 or 0x82 plus one or two bytes: 200 gives {0x81,
   * 0xC8} and 300 gives {0x82, 0x01, 0x2C}.
   */
  public static byte[] encodeLength(int len) {
    if (len < 128) return new byte[] { (byte) len };
    if (len < 256) return new byte[] { (byte) 0x81, (byte) len };
    return new byte[] { (byte) 0x82, (byte) (len >> 8), (byte) len };
  }

  public static byte[] encodeOID(String oid) throws IOException {
    if (!oid.startsWith(".1.3")) throw new IllegalArgumentException("Invalid OID: [" + oid + "]");
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    // The leading .1.3 becomes the single byte 0x2B (40*1 + 3), as BER requires for the first two
    // arcs.
    bos.write(0x2B);
    String s = oid.substring(4);
    while (s.length() != 0 && s.charAt(0) == '.') {
      s = s.substring(1); // Strip first dot
      int ind = s.indexOf('.');
      String id = null;
      if (ind != -1) {
        id = s.substring(0, ind);
        s = s.substring(ind);
      } else id = s;
      // Need to use MSB sequences...
      int currentVal = Integer.parseInt(id);
      bos.write(getASNBytes(currentVal));
    }
    byte[] content = bos.toByteArray();
    byte[] ret = new byte[content.length + 2];
    for (int i = 0; i < content.length; i++)
      ret[i + 2] = content[i];
    ret[0] = 0x06;
    // For ".1.3.6.1.4.1.4731" the content is 2B 06 01 04 01 A4 7B, so the result starts 06 07.
    ret[1] = (byte) (content.length & 0x7F);
    return ret;
  }

  public static byte[] encodeString(String sub) throws IOException {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    // Write the octet string tag
    bos.write(0x04);
    // getBytes uses the platform default charset, so the encoded length is the byte count, not the
    // character count.
    byte[] data = sub.getBytes();
    // Write the length
    bos.write(encodeLength(data.length));
    // Write the string
    bos.write(data);
    return bos.toByteArray();
  }

  public static byte[] buildPDU(String community, String msg) throws IOException {
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    // Catch-all Valneno SNMP OID prefix: .1.3.6.1.4.1.4731.1000
    stream.write(encodeOID(".1.3.6.1.4.1.4731.1000"));
    stream.write(encodeString(msg));

    byte[] varBinds = stream.toByteArray();
    stream.reset();

    // Build the PDU
    stream.write(encodeOID(".1.3.6.1.4.1.4731"));
    stream.write(encodeIPAddr(InetAddress.getLocalHost()));
    // Writes an INTEGER of length 1 holding 6, then the tag and length 2 for the next INTEGER,
    // whose bytes are 0x13 0x89.
    stream.write(0x02);
    stream.write(0x01);
    stream.write(0x06);
    stream.write(0x02);
    stream.write(0x02);
    stream.write(toVariableLengthByteArray(5001));
    stream.write(0x43);
    stream.write(0x02);
    stream.write(0x03); // uptime... fixed at 0x03e8
    stream.write(0xe8);
    stream.write(0x30);
    // Counts the inner 0x30 tag, its length bytes and the varbinds: 30 bytes of varbinds give 30 +
    // 1 + 1 = 32.
    stream.write(encodeLength(varBinds.length + 1 + encodeLength(varBinds.length).length));
    stream.write(0x30);
    stream.write(encodeLength(varBinds.length));
    stream.write(varBinds);

    byte[] pduBytes = stream.toByteArray();
    stream.reset();

    // Build the trap
    stream.write(0x02);
    // Write the version...
    stream.write(0x01);
    stream.write(0x00);

    stream.write(encodeString(community));

    // Write the V1 trap PDU tag
    stream.write(0xa4);

    stream.write(encodeLength(pduBytes.length));
    stream.write(pduBytes);

    byte[] message = stream.toByteArray();
    stream.reset();

    // Wrap it all in a sequence
    stream.write(0x30);
    stream.write(encodeLength(message.length));
    stream.write(message);

    byte[] tpdu = stream.toByteArray();
    return tpdu;
  }

  public static void sendTrap(String ip, int port, String msg, String community) throws UnknownHostException, IOException {
    byte[] pdu = buildPDU(community, msg);
    InetAddress addr = InetAddress.getByName(ip);
    DatagramPacket packet = new DatagramPacket(pdu, pdu.length, addr, port);
    // Uses a fresh socket for each trap, and finally closes it even when send throws.
    DatagramSocket socket = new DatagramSocket();
    try {
      socket.send(packet);
    } finally {
      socket.close();
    }
  }
}
