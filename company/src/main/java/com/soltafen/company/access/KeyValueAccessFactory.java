package com.soltafen.company.access;

/**
 * Hands out a {@link KeyValueAccess} for a setting group.
 */
public interface KeyValueAccessFactory {

  /**
   * @param settingGroup the group in kva-setting.properties
   * @return a new access connected as the group says
   */
  KeyValueAccess getKeyValueAccess(String settingGroup);
}
