/*
 * Stand-in for a card-reader SDK's hex helper, the same one the SDK also carries in the package
 * cn.common.codec.hex: bytesToHex gives upper-case hex, hexToBytes reads either case.
 */
package cn.common.util.codec;

public class HexUtil extends cn.common.codec.hex.HexUtil {
}
