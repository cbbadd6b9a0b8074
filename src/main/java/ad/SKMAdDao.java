package ad;

import androidx.room.Dao;

/** DAO of the ad table skm_ad_data: nothing in the app queries it yet. */
@Dao
public interface SKMAdDao {
}
