/*
 * Converts a Payload to a byte array and back again.
 */
package jaldalix.optional.cloudgame;

public interface PayloadCodec {

  byte[] encode(Payload frame);

  Payload decode(byte[] frame);

}
