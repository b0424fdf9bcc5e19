/*
 * Decodes a DNS reply datagram. The first 12 bytes become the Header, the question Record follows,
 * and decodeAnswers walks the remaining bytes, building one Answer per ANCOUNT entry and keeping
 * those of type 1. A non-zero RCODE stops decoding and sets failed, leaving answers null. Each
 * inner Answer reads its name either as a two-byte pointer or as full labels, then reads TTL, data
 * length and data. It reports its total size through getCapacity so the outer loop can step to the
 * next answer.
 */
package com.lanretro.netutil.dns;

import com.lanretro.util.SymLog;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * A DNS message object representation of the structured response to a DNS
 * client lookup request. A <code>Resource</code> consists of various header
 * fields as well as the DNS response data. The main job of a <code>Resource
 * </code> object is to provide a mechanism by which a structured DNS response
 * to a given DNS query can be accessed and interpreted by simpler layers of the
 * API.
 */
public class Resource extends Message2 {
  private boolean failed;

  /**
   * Fields that are present in the resource section of a DNS answer response.
   */
  public class Answer {
    private Record record;
    private int ttl;
    private int dataLength;
    /**
     * Starts at 12 and is replaced by the actual offset past the fixed fields once TTL and length
     * are read; getCapacity adds dataLength to it.
     */
    private int headerLength = 12;
    private String data;

    public Answer(byte[] bytes) {
      if ((bytes == null) || (bytes.length == 0)) {
        return;
      }

      int pos;

      // A pointer takes two bytes, so type and class sit at offsets 2 to 5 and TTL starts at 6.
      // The pointer is not followed; the name is copied from the enclosing Resource's question.
      if (isCompressed(bytes)) {
        ByteUtil byteBuf = new ByteUtil(ByteUtil.copyOfRange(bytes, 2, 6));
        this.record = new Record();

        this.record.rtype = byteBuf.readU16();
        this.record.rclass = byteBuf.readU16();
        this.record.name = question.name;

        pos = 6;
      } else {
        this.record = new Record(ByteUtil.copyOfRange(bytes, 0, bytes.length));

        pos = this.record.getCapacity();
      }

      // Requires room for the six bytes of TTL and data length. Otherwise ttl and dataLength stay
      // 0 and no data is read.
      if (bytes.length >= (this.record.getCapacity() + 6)) {
        ByteUtil byteBuf = new ByteUtil(ByteUtil.copyOfRange(bytes, pos,
          pos + 6));

        this.ttl = (int) byteBuf.readU32();
        this.dataLength = byteBuf.readU16();

        pos = pos + 6;
        this.headerLength = pos;
      }

      byte[] lanData = null;
      if (this.dataLength > 0) {
        // For a compressed A answer, pos reaches 12 after TTL and length, and a dataLength of 4
        // copies bytes 12 to 15 as the address.
        lanData = ByteUtil.copyOfRange(bytes, pos, pos + this.dataLength);
      }

      if (this.record == null) {
        return;
      }

      // rtype 1 is an A record
      if (this.record.rtype == 1) {
        // A 4-byte payload yields an IPv4 string and a 16-byte payload an IPv6 string; other
        // lengths leave data null.
        if ((this.dataLength == 4) || (this.dataLength == 16)) {
          InetAddress addr;

          try {
            addr = InetAddress.getByAddress(lanData);
            this.data = addr.getHostAddress();
          } catch (UnknownHostException uhe) {
          }
        }
      }
    }

    /**
     * A first byte of 0xC0 marks a compressed name pointer.
     */
    private boolean isCompressed(byte[] bytes) {
      boolean ret = false;

      if ((bytes != null) && (bytes.length != 0)) {
        ret = bytes[0] == -64;
      }

      return ret;
    }

    public int getCapacity() {
      // Total bytes this answer spans; a compressed A answer spans 12 + 4 = 16. decodeAnswers uses
      // this step to reach the next answer.
      return this.dataLength + this.headerLength;
    }

    public String getData() {
      return this.data;
    }

    public int getDataLen() {
      return this.dataLength;
    }

    public Record getRecord() {
      return this.record;
    }

    public int getTTL() {
      return this.ttl;
    }

    @Override
    public String toString() {
      StringBuilder sb = new StringBuilder();

      sb.append("\n").append(this.getClass().getName()).append(" Object {\n");
      sb.append(" TTL: ").append(this.ttl).append("\n");
      sb.append(" DATA LEN: ").append(this.dataLength).append("\n");
      sb.append(" DATA: ").append(this.data).append("\n");
      sb.append(" ").append(this.record).append("\n");
      sb.append("}");

      return sb.toString();
    }
  }

  private List<Answer> answers;

  /**
   * Keeps the header and empty question created by Message2's constructor, with answers left null.
   */
  public Resource() {
  }

  public Resource(byte[] datagram) {

    if ((datagram == null) || (datagram.length == 0)) {
      return;
    }

    // Header parsing needs all 12 bytes; copyOfRange zero-pads a shorter datagram.
    this.header = new Header(ByteUtil.copyOfRange(datagram, 0, 12));
    if (this.header.getRcode() != 0) {
      this.failed = true;
      SymLog.w("Message", "Response code error: " + this.header.getRcode());
      return;
    }

    // The question is parsed from offset 12 to the end. Record stops after the name's zero byte
    // and the four bytes that follow, and its getCapacity tells where the answers begin.
    this.question = new Record(ByteUtil.copyOfRange(datagram, 12,
      datagram.length));

    byte[] answerBytes = ByteUtil.copyOfRange(datagram,
      12 + this.question.getCapacity(), datagram.length);

    this.decodeAnswers(answerBytes);
  }

  private void decodeAnswers(byte[] bytes) {
    if ((bytes == null) || (bytes.length == 0)) {
      return;
    }

    SymLog.v("Message",
      "Attempted decode of resource answer(s) with bytes of size: " +
      bytes.length);
    this.answers = new ArrayList<Answer>();
    int pos = 0;
    int len = bytes.length;
    Answer a;

    SymLog.v("Message", "Answer count of: " + this.header.getAnswerCount());
    // Stops at ANCOUNT or when the bytes run out, whichever comes first. Each step advances by the
    // answer's own capacity, so answers of other types are skipped rather than misread, provided
    // their length was read.
    for (int i = 0; ((i < this.header.getAnswerCount()) && (pos < len)); i++) {
      a = new Answer(ByteUtil.copyOfRange(bytes, pos, len));
      // record is null only when Answer received no bytes. Decoding then stops, and the answers
      // already collected are kept.
      if (a.record == null) {
        return;
      }

      // only A records are kept
      if (a.record.rtype == 1) {
        this.answers.add(a);
        SymLog.v("Message", "Answer loaded w/ data: " + a.data);
      }

      pos += a.getCapacity();
    }
  }

  public List<Answer> getAnswers() {
    return this.answers;
  }

  @Override
  public byte[] getBytes() {
    ByteBuffer bb = ByteBuffer.allocate(this.getCapacity());
    bb.put(super.getBytes());
    return bb.array();
  }

  @Override
  public int getCapacity() {
    // Adds six bytes to the header and question size from Message2. getBytes allocates this size,
    // so the serialized form ends in six zero bytes.
    int ret = super.getCapacity() + 6;

    return ret;
  }

  public boolean isFailed() {
    return this.failed;
  }
}
