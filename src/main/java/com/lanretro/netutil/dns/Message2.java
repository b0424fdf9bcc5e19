/*
 * Builds an outgoing DNS query from a newly generated header and one question record, serialized
 * back to back. setName must be called before sending, because it fills in the question name and
 * sets QDCOUNT to one.
 */
package com.lanretro.netutil.dns;

import java.nio.ByteBuffer;

class Message2 implements IBytes {

  protected Header header;
  protected Record question;

  public Message2() {
    this.header = new Header();
    this.question = new Record();
  }

  @Override
  public byte[] getBytes() {
    ByteBuffer bb = ByteBuffer.allocate(getCapacity());
    bb.put(this.header.getBytes());
    bb.put(this.question.getBytes());
    return bb.array();
  }

  @Override
  public int getCapacity() {
    return this.header.getCapacity() + this.question.getCapacity();
  }

  /**
   * Sets the name of the host to query in the question field of this <code>
   * Message2</code> and sets the question count to one.
   */
  public void setName(String name) {
    this.question.name = name;
    this.header.setQuestionCount(1);
  }
}
