/*
 * Resolves host names by sending a single-question DNS query to each configured server in turn,
 * over UDP by default, and decoding the first reply into a Resource. lookup reduces a URL to its
 * host and short-circuits IP addresses. Otherwise it builds a Message2 and hands it to
 * queryServers, which calls queryTcp or queryUdp for each server. A reply is decoded only when its
 * first two bytes equal the request id. The static lookupIp wraps all this for callers that want
 * address strings.
 */
package com.lanretro.netutil.dns;

import com.lanretro.util.SymLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Simple DNS client for issuing DNS lookup requests with support for TCP as
 * well as UDP DNS requests to multiple DNS servers in the case of issues on
 * request.
 * <p>
 * Notes:
 * <ul>
 * <li>A Client for DNS end-users (usually DNS client programs or other DNS
 * client software). It may occasionally act on behalf of software other than
 * DNS, and it may be set up in ways that suggest otherwise, but the
 * <code>Resolver</code> produces standard DNS queries and interprets the
 * responses. These basic functions are independent of the type of client.
 * <p>
 * <li>Host name resolution is accomplished by the cooperation of a shared
 * database known as the domain space together with protocols and
 * programs that map names to the shared information and data to particular
 * hosts.
 * </ul>
 */
public class Resolver {
  public static final String TAG = "Resolver";

  /**
   * Default server list, used by the no-argument constructor and by lookupIp(String).
   */
  public static final List<String> GOOGLE_DNS_SERVERS =
    Arrays.asList("8.8.8.8", "8.8.4.4");

  /**
   * Alternative preset server lists, passed by callers to the list constructor or to setDnsServer.
   */
  public static final List<String> LEVEL3_DNS_SERVER = Arrays.asList(
    "4.2.2.1", "4.2.2.2", "4.2.2.3", "4.2.2.4", "4.2.2.5", "4.2.2.6");

  public static final List<String> VERIZON_DNS_SERVERS = Arrays.asList(
    "151.197.0.38", "151.197.0.39", "151.202.0.84",
    "151.202.0.85", "151.202.0.85", "151.203.0.84", "151.203.0.85",
    "199.45.32.37", "199.45.32.38", "199.45.32.40", "199.45.32.43");

  private List<String> servers;
  private boolean useTcp;
  private int dnsPort;
  private int timeoutMs;

  public Resolver() {
    this(GOOGLE_DNS_SERVERS);
  }

  public Resolver(List<String> servers) {
    // The list is stored as given, not copied, so later changes to it change which servers are
    // tried.
    this.servers = servers;
    this.useTcp = false;
    this.dnsPort = 53;
    // Five seconds; queryUdp applies it as the socket receive timeout.
    this.timeoutMs = 5 * 1000;
  }

  private boolean matchesResponse(Message2 request, byte[] response) {
    boolean ret = false;

    if ((request != null) && (response != null) &&
      (response.length != 0)) {
      // Takes the first two bytes, the reply's ID field, and masks both sides to 0 to 65535 so the
      // sign from the short conversion cannot cause a mismatch. For example, an id of 40000 read
      // as the short -25536 becomes 40000 again.
      byte[] idBytes = ByteUtil.copyOf(response, 2);

      ByteBuffer bb = ByteBuffer.wrap(idBytes);
      int s = bb.getShort() & 0xffff;

      int requestId = request.header.getId() & 0xffff;
      if (s == requestId) {
        ret = true;
      }
    }

    return ret;
  }

  /**
   * Queries the servers in order; the first server that answers without an
   * exception decides the result.
   */
  private Resource queryServers(Message2 question, boolean
    multipleServers) {
    Resource ret = null;

    if (question == null) {
      return ret;
    }

    // A server counts as having answered when its query returns without throwing, even if the
    // result is null because the id did not match. Only an exception, such as a timeout, moves the
    // loop to the next server.
    for (String server : servers) {
      try {
        if (this.useTcp) {
          ret = queryTcp(question, server);
        } else {
          ret = queryUdp(question, server);
        }
      } catch (Exception ex) {
        SymLog.w(TAG, "Failed DNS lookup due to following: " + ex.getMessage());
        continue;
      }

      break;
    }

    return ret;
  }

  private Resource queryTcp(Message2 question, String server) throws IOException {
    Resource ret = null;

    Socket sock = null;
    DataOutputStream dos = null;
    DataInputStream dis = null;
    try {
      sock = new Socket(server, this.dnsPort);
      dos = new DataOutputStream(sock.getOutputStream());
      dos.write(question.getBytes());
      dos.flush();

      // Reads once into a 1024-byte buffer; any bytes past what that single read delivered stay
      // zero.
      byte[] datagram = new byte[1024];
      dis = new DataInputStream(sock.getInputStream());
      dis.read(datagram);

      if (matchesResponse(question, datagram)) {
        ret = new Resource(datagram);
      }
    } finally {
      // Streams are closed before the socket, and each is closed only if it was created, so a
      // failed connect leaves nothing half-open here.
      if (dos != null) {
        dos.close();
      }

      if (dis != null) {
        dis.close();
      }

      if (sock != null) {
        sock.close();
      }
    }

    return ret;
  }

  private Resource queryUdp(Message2 question, String server)
    throws SocketException,
    UnknownHostException, IOException {
    SymLog.i(TAG, "UDP DNS request to [" + server +
      "] with record name: " + question.question.name);

    Resource ret = null;

    DatagramSocket sock = null;
    try {

      sock = new DatagramSocket();
      // Without this timeout, receive would block indefinitely on a lost reply. The resulting
      // SocketTimeoutException propagates to queryServers, which then tries the next server.
      sock.setSoTimeout(this.timeoutMs);

      InetAddress host = InetAddress.getByName(server);

      // 512 bytes is the standard maximum size of a DNS message over UDP; longer replies are cut
      // to this buffer.
      byte[] datagram = new byte[512];

      // Sends exactly getCapacity bytes: the 12-byte header plus the encoded question.
      DatagramPacket outgoing = new DatagramPacket(question.getBytes(),
        question.getCapacity(), host, this.dnsPort);
      sock.send(outgoing);
      SymLog.v(TAG, "UDP packet sent");
      SymLog.v(TAG, "Block on receiving UDP packet");
      DatagramPacket incoming = new DatagramPacket(datagram, 512);
      sock.receive(incoming);
      SymLog.v(TAG, "Received packet");
      // The whole 512-byte buffer is decoded, not only incoming.getLength() bytes, so everything
      // after the reply reads as zeros.
      if (matchesResponse(question, datagram)) {
        SymLog.v(TAG, "Same data identifier received will load received data");
        ret = new Resource(datagram);
      } else {
        SymLog.v(TAG, "Not same identifier - packet ignored");
      }
    } finally {
      if (sock != null) {
        sock.close();
      }
    }

    return ret;
  }

  private String extractHost(String hostname) {
    String ret = hostname;

    if ((hostname != null) && !hostname.trim().equals("")) {
      try {
        URL u = new URL(hostname.trim());
        ret = u.getHost();
      } catch (MalformedURLException mue) {
        // Fail quietly; return original hostname string.
      }
    }

    return ret;
  }

  public static boolean isIpAddr(String addr) {
    boolean ret = false;

    if ((addr == null) || addr.trim().equals("")) {
      return ret;
    }

    addr = addr.trim();

    // check if IPv4
    if (isIpAddrV4(addr)) {
      return true;
    }

    // check if IPv6 - should be at least 2 colons
    int colonCnt = addr.length() - addr.replaceAll(":", "").length();

    if (colonCnt < 2) {
      return ret;
    }

    try {
      // An UnknownHostException from getByName is taken to mean the string is not an address.
      InetAddress.getByName(addr);

      ret = true;
    } catch (UnknownHostException uhe) {
    }

    return ret;
  }

  public static boolean isIpAddrV4(String addr) {
    boolean ret = true;

    if ((addr == null) || addr.trim().equals("")) {
      return false;
    }

    addr = addr.trim();

    // Every dot-separated token must parse as an integer from 0 to 255, so a token of 256 or a
    // non-numeric label makes the result false.
    String[] tokens = addr.split("\\.");
    for (String token : tokens) {
      int num = -1;
      try {
        num = Integer.parseInt(token);
      } catch (NumberFormatException nfe) {
        ret = false;
        break;
      }

      if ((num < 0) || (num > 255)) {
        ret = false;
        break;
      }
    }

    return ret;
  }

  /**
   * Perform a DNS lookup for IP address of the given hostname using the Google
   * public DNS servers.
   *
   * @param hostname host name to lookup
   * @return A <code>List<String></code> of IP addresses (A records) of the
   * given hostname. If no answer records are received, null is returned.
   */
  public static List<String> lookupIp(String hostname) {
    return lookupIp(hostname, GOOGLE_DNS_SERVERS);
  }

  public static List<String> lookupIp(String hostname, List<String> servers) {
    List<String> ret = null;

    // A new Resolver is created on every call, so the default port 53, UDP and the five-second
    // timeout always apply here.
    Resolver res = new Resolver(servers);
    Resource result = res.lookup(hostname);

    // Null is returned, not an empty list, both when no server replied and when no A records came
    // back.
    if ((result != null) && (result.getAnswers() != null) &&
      (result.getAnswers().size() != 0)) {
      SymLog.i(TAG,
        "DNS resource answers records received of size: " +
        result.getAnswers().size());

      ret = new ArrayList<String>(result.getAnswers().size());

      for (Resource.Answer a : result.getAnswers()) {
        // getData is null for an A answer whose data length was neither 4 nor 16, so the list can
        // contain null entries.
        ret.add(a.getData());
        SymLog.v(TAG, "Received Record: " + a.getData());
      }
    } else {
      SymLog.d(TAG,
        "Resource is null or answer is null or 0 answer records returned");
      if (result != null) {
        SymLog.d(TAG, "Answers: " + result.getAnswers());
        if (result.getAnswers() != null) {
          SymLog.d(TAG, "Answers Size: " + result.getAnswers().size());
        }
      }
    }

    return ret;
  }

  /**
   * Convenience method to issuing DNS client lookup to a DNS server and
   * attempting to decode the response. Equivalent to
   * lookup(hostname, false)
   *
   * @param hostname host name to lookup
   *
   * @return a <code>Resource</code> object that corresponds to the decoded DNS
   * response.
   */
  public Resource lookup(String hostname) {
    return lookup(hostname, false);
  }

  /**
   * Issues a DNS client lookup to a group of
   * DNS servers and attempts to
   * decode the response. Servers are tried in order until one answers
   * without an exception.
   *
   *
   * @param hostname         host name to lookup
   * @param multipleServers  only logged; it does not change which servers
   *                         are tried
   *
   * @return a <code>Resource</code> object that corresponds to the decoded DNS
   * response, or null if the host name is empty or no server answered.
   */
  public Resource lookup(String hostname, boolean multipleServers) {

    // Runs before the empty check so that a URL is first reduced to its host.
    hostname = this.extractHost(hostname);

    SymLog.v(TAG, "DNS lookup request for hostname [" + hostname +
      "] will attempt to use multiple DNS server: " + multipleServers);
    if ((hostname == null) || hostname.trim().equals("")) {
      return null;
    }

    // An IP address needs no lookup; return it as the question name.
    if (isIpAddr(hostname)) {
      SymLog.v(TAG, "Hostname is already valid IP address - no lookup needed");
      // Only question.name is filled in and answers stays null, so lookupIp returns null for an IP
      // address input.
      Resource r = new Resource();
      r.question.name = hostname;
      return r;
    }

    Message2 question = new Message2();
    question.setName(hostname);

    // Null when every server threw, or when the first server to reply sent a different id.
    Resource ret = this.queryServers(question, multipleServers);

    return ret;
  }

  /**
   * Takes effect on the next UDP query; queryTcp never reads it.
   */
  public void setTimeoutMs(int ms) {
    this.timeoutMs = ms;
  }

  /**
   * Sets the DNS servers this <code>Resolver</code> should contact. A null or
   * empty list is ignored.
   */
  public void setDnsServer(List<String> dnsServers) {
    if ((dnsServers == null) || (dnsServers.size() == 0)) {
      return;
    }

    this.servers = dnsServers;
  }

  public List<String> getDnsServers() {
    return this.servers;
  }

  public void setDnsPort(int dnsPort) {
    this.dnsPort = dnsPort;
  }

  public int getDnsPort() {
    return this.dnsPort;
  }

  public int getTimeoutMs() {
    return this.timeoutMs;
  }
}
