/*
 * Holds the six 16-bit fields of a DNS message header and converts them to and from the 12-byte
 * big-endian wire form. Outgoing headers come from the id constructors, which zero the counts and
 * set flag bits through setFlag, whose bit indices count from the most significant bit. Incoming
 * headers are parsed from bytes with ByteUtil. Message2 and Resource use getBytes to send, and use
 * getId, getRcode and getAnswerCount to match and decode replies.
 */
package com.lanretro.netutil.dns;

import java.nio.ByteBuffer;
import java.security.SecureRandom;

/**
 * Represents a DNS message header. DNS headers are 12 bytes long and are
 * described by the following fields:
 * <p>
 * <table summary="">
 * <tr><td>ID</td><td>16 bit identifier</td></tr>
 * <tr><td>QR</td><td>1 bit flag specifying query/response</td></tr>
 * <tr>
 * <td>OPCODE</td>
 * <td>4 bits specifying kind of query: typical value is QUERY</td>
 * </tr>
 * <tr><td>AA</td><td>1 bit flag specifying authoritative answer</td></tr>
 * <tr><td>TC</td><td>1 bit flag specifying TrunCation</td></tr>
 * <tr><td>RD</td><td>1 bit flag specifying Recursion Desired</td></tr>
 * <tr>
 * <td>RA</td>
 * <td>1 bit flag specifying Recursion Available; set by server</td>
 * </tr>
 * <tr><td>Z</td><td>1 bit zero field</td></tr>
 * <tr><td>AD</td><td>1 bit flag specifying Authentic Data</td></tr>
 * <tr><td>CD</td><td>1 bit flag specifying Checking Disabled</td></tr>
 * <tr><td>RCODE</td><td>4 bit response code</td></tr>
 * <tr><td>QDCOUNT</td><td>16 bit number of questions in query</td></tr>
 * <tr><td>ANCOUNT</td><td>16 bit number of records in answer</td></tr>
 * <tr><td>NSCOUNT</td><td>16 bit number of records in authority section</td></tr>
 * <tr><td>ARCOUNT</td><td>16 bit number of records in additional section</td></tr>
 * </table>
 * <p>
 */
class Header implements IBytes {

  public enum OpCodes {
    /**
     * A standard DNS query is defined by the following OPCODE.
     */
    QUERY(0),

    IQUERY(1),
    STATUS(2);

    private int value;

    OpCodes(int value) {
      this.value = value;
    }

    public int getValue() {
      return this.value;
    }
  }

  /**
   * Shared by all instances. Resolver compares a reply's first two bytes with the id drawn here,
   * so an id that cannot be predicted matters.
   */
  private static final SecureRandom ID_RANDOM = new SecureRandom();

  /**
   * Generates a random number (0 to 65535) to be used as a header identifier.
   */
  private static int randomId() {
    // The bound of nextInt is exclusive, so 0x10000 gives exactly the 16-bit range 0 to 65535.
    return ID_RANDOM.nextInt(0x10000);
  }

  private int id;
  private int flags;
  private int questionCount;
  private int answerCount;
  private int authorityCount;
  private int additionalCount;

  /**
   * Constructs a <code>Header</code> with a random id field. A <code>
   * Header</code> created via this constructor will be initialized with DNS
   * request flags and counts corresponding to a typical DNS request message.
   */
  public Header() {
    this(randomId());
  }

  /**
   * Constructs an initialized <code>Header</code> with the given id and only
   * the RD flag set.
   */
  public Header(int id) {
    this(id, false);
  }

  /**
   * Reconstructs a <code>Header</code> from a byte array returned by
   * <code>getBytes()</code>. The byte array parameter presumably originated
   * from a DNS response message which can be parsed to create a Java object
   * containing the fields of the response message.
   */
  public Header(byte[] bytes) {
    // A buffer shorter than 12 bytes leaves every field at zero, so getRcode then reports 0 and
    // getAnswerCount reports 0.
    if (bytes.length < 12) {
      return;
    }

    ByteUtil byteBuf = new ByteUtil(bytes);
    this.id = byteBuf.readU16();
    this.flags = byteBuf.readU16();
    this.questionCount = byteBuf.readU16();
    this.answerCount = byteBuf.readU16();
    this.authorityCount = byteBuf.readU16();
    this.additionalCount = byteBuf.readU16();
  }

  /**
   * Constructs an initialized <code>Header</code> with all counts zero and
   * the RD flag set. If <code>recursionDesired</code> is <code>true
   * </code>, the QR flag is set as well.
   */
  public Header(int id, boolean recursionDesired) {
    this.id = id;
    this.questionCount = 0;
    this.answerCount = 0;
    this.authorityCount = 0;
    this.additionalCount = 0;
    this.flags = 0;

    // bit index 7 is RD
    setFlag(7);
    if (recursionDesired) {
      // bit index 0 is QR
      setFlag(0);
    }
  }

  public int getAnswerCount() {
    return this.answerCount;
  }

  public int getId() {
    return this.id;
  }

  public int getRcode() {
    // RCODE occupies the low four bits of the flags word; for example, flags 0x8183 give an rcode
    // of 3.
    return this.flags & 0xf;
  }

  /**
   * Checks whether the given bit index (counted from the most significant
   * bit of a 2 byte flags field) may be set by <code>setFlag()</code>.
   */
  public boolean isValidFlag(int flag) {
    // Index 0 is the most significant bit (QR), 1 to 4 are OPCODE, and 9 to 15 are Z, AD, CD and
    // RCODE. Only QR, AA, TC, RD and RA (indices 0, 5, 6, 7 and 8) are accepted.
    if ((flag < 0) || (flag > 15)) {
      return false;
    }

    if ((flag >= 1) && (flag <= 4)) {
      // OPCODE bits
      return false;
    }

    if (flag >= 9) {
      return false;
    }

    return true;
  }

  /**
   * Sets the flag at the given bit index if it is a valid flag.
   */
  public void setFlag(int flag) {
    if (!isValidFlag(flag)) {
      return;
    }

    // Subtraction binds tighter than the shift, so the index becomes a shift from the low end:
    // index 7 sets 1 << 8, which is 0x0100, the RD bit.
    this.flags |= (1 << 15 - flag);
  }

  public void setQuestionCount(int count) {
    this.questionCount = count;
  }

  @Override
  public byte[] getBytes() {
    ByteBuffer bb = ByteBuffer.allocate(getCapacity());
    // Each value is cut to its low 16 bits and written big-endian, in the same order the byte
    // constructor reads them back.
    bb.putShort((short) this.id);
    bb.putShort((short) this.flags);
    bb.putShort((short) this.questionCount);
    bb.putShort((short) this.answerCount);
    bb.putShort((short) this.authorityCount);
    bb.putShort((short) this.additionalCount);

    return bb.array();
  }

  @Override
  public int getCapacity() {
    return 12;
  }
}
