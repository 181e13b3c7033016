/*
 * Forwards resource reloads and string lookups by language, section and item ID to the static
 * methods of com.hs.frmwk.adk.resource.ResourceBag; the static getResString and instance getString
 * make the same call.
 */
package com.hs.bf.adk.resource;

import java.io.Serializable;

public class ResourceBag implements Serializable
{
    public ResourceBag()
    {
    }

    public void reload()
    {
        com.hs.frmwk.adk.resource.ResourceBag.reload();
    }

    public static String getResString(String lang, String sectionId, String itemId)
    {
        return com.hs.frmwk.adk.resource.ResourceBag.getResourceString(lang, sectionId, itemId);
    }

    public String getString(String lang, String sectionId, String itemId)
    {
        return com.hs.frmwk.adk.resource.ResourceBag.getResourceString(lang, sectionId, itemId);
    }
}
