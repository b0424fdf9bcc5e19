/*
 * Represents a DNS question entry: a domain name plus a 16-bit type and class, both defaulting to
 * 1. A Record is built in one of two ways. From a dotted name, it is encoded to length-prefixed
 * labels on the first getBytes or getCapacity call. From wire bytes, it is parsed and the exact
 * encoded name is kept. getCapacity is the encoded name length plus four bytes for type and class,
 * and Resource uses it to find where the next section begins.
 */
package com.lanretro.netutil.dns;

import java.nio.ByteBuffer;

public class Record implements IBytes {
  protected String name;
  protected int rtype;
  protected int rclass;

  /**
   * Wire form of the name (length-prefixed labels ending in a zero byte),
   * built lazily when not parsed from a buffer.
   */
  private byte[] encodedName;

  public Record() {
    this("");
  }

  public Record(String name) {
    this.name = name;
    this.rtype = 0x0001;
    this.rclass = 0x0001;
  }

  /**
   * Constructor to generate a <code>Record</code> from a given binary buffer.
   * This <code>Record</code> constructor interprets bytes one by one in time-
   * honored C fashion in order to parse the given buffer, presumably the
   * result of a UDP or TCP DNS request. Assumes that rtype and rclass will
   * consume two bytes apiece, no more and no less. A strong assumption is
   * made that the given data conforms to the inherited interface getBytes(),
   * ie that the question/answer section begins with something that can be
   * reconstructed into a Record. Name compression is not currently
   * supported.
   */
  public Record(byte[] data) {
    StringBuffer recordName = new StringBuffer();

    int i;
    for (i = 0; i < data.length; ) {
      // Walks length-prefixed labels until a zero length byte, leaving i just past that zero. For
      // example, bytes 3 'w' 'w' 'w' 0 give the name "www" and i = 5. Arguments are evaluated left
      // to right, so each label starts at i + 1 before i += length + 1 moves i to the next length
      // byte.
      int recordNameLen = data[i] & 0xff;
      if (recordNameLen == 0x0) {
        i++;
        break;
      }

      // Each label is prefixed by its length; labels are joined with '.'.
      recordName.append(new String(
          ByteUtil.copyOfRange(data, i + 1, i += recordNameLen + 1)));
      recordName.append(".");
    }

    // Strips the separator added after the final label; an empty name stays empty.
    if (recordName.toString().endsWith(".")) {
      recordName.deleteCharAt(recordName.length() - 1);
    }

    this.name = recordName.toString();
    this.encodedName = new byte[i];

    this.encodedName = ByteUtil.copyOfRange(data, 0, i);

    // Type and class are the four bytes right after the name. If the data ends early, copyOfRange
    // pads with zeros, so they read as 0.
    ByteUtil byteBuf = new ByteUtil(ByteUtil.copyOfRange(data, i, i + 4));

    rtype = byteBuf.readU16();
    rclass = byteBuf.readU16();
  }

  private void encodeName() {
    if ((this.name != null) && !this.name.trim().equals("")) {
      // Allocates the name length plus two, because each dot becomes a length byte, plus one
      // leading length byte and one closing zero. For example, "a.bc" gives 1 'a' 2 'b' 'c' 0,
      // which is six bytes.
      ByteBuffer bb = ByteBuffer.allocate(name.length() + 2);
      for (String part : name.split("\\.")) {
        bb.put((byte) part.length());
        bb.put(part.getBytes());
      }
      bb.put((byte) 0x0);

      encodedName = bb.array();
    }
  }

  @Override
  public byte[] getBytes() {
    if (this.name == null) {
      throw new IllegalStateException("name must be assigned");
    }

    // Encoding waits until here so that a name set after construction is picked up. Once
    // encodedName is non-empty it is reused as is, including bytes kept from parsing, so a later
    // setName does not change the output.
    if ((this.encodedName == null) || (this.encodedName.length == 0)) {
      this.encodeName();
    }

    ByteBuffer bb = ByteBuffer.allocate(getCapacity());
    bb.put(this.encodedName);
    bb.putShort((short) this.rtype);
    bb.putShort((short) this.rclass);

    return bb.array();
  }

  @Override
  public int getCapacity() {
    if (this.name == null) {
      throw new IllegalStateException("name must be assigned");
    }

    if ((this.encodedName == null) || (this.encodedName.length == 0)) {
      this.encodeName();
    }

    if (this.encodedName.length > 0) {
      return encodedName.length + 4;
    }

    return 4;
  }

  public String getName() {
    return this.name;
  }

  public int getRclass() {
    return this.rclass;
  }

  public int getRtype() {
    return this.rtype;
  }

  public void setName(String name) {
    if (name == null) {
      throw new IllegalArgumentException("name can not be null");
    }

    this.name = name;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();

    sb.append("\n").append(this.getClass().getName()).append(" Object {\n");
    sb.append(" NAME: ").append(this.name).append("\n");
    sb.append(" RTYPE: ").append(this.rtype).append("\n");
    sb.append(" RCLASS: ").append(this.rclass).append("\n");
    sb.append("}");

    return sb.toString();
  }
}
