package shared.util;

/**
 * The same helpers under the name some callers use.
 */
public class BinaryXmlUtils extends support.helper.base.platform.intent.util.BinaryXmlUtils {
}
