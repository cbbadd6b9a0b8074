package setting;

import androidx.room.Dao;

/** DAO of the setting table skm_setting_data: nothing in the app queries it yet. */
@Dao
public interface SKMSettingDao {
}
