/*
 * Holds the file-name pattern used to pick mashup XML files.
 */
package com.obbenor.sic.servlet;

public final class SICConstants
{

    public static final String MASHUP_CFG_FILE_PATTERN = "[^\\.]*\\.xml";

}
