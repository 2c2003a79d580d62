package com.raltafen.rcs.core.task;

import java.util.Properties;

/**
 * A type that carries an attachment.
 */
public interface Attachable {

    /**
     * get the attachment object
     */
    public Properties getAttachment();

}
