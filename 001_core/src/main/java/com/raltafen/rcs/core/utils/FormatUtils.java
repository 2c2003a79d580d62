/*
 * Renders a protobuf RobotMessage as JSON text with protobuf-java-format's JsonFormat.
 */
package com.raltafen.rcs.core.utils;

import com.googlecode.protobuf.format.JsonFormat;
import com.raltafen.rcs.core.comm.protocol.LXMessage;

public class FormatUtils {

    public static String format(LXMessage.RobotMessage message){
        return JsonFormat.printToString(message);
    }
}
