/*
 * Persistence contract for PingEntity results: the boolean methods report success, and query
 * returns the stored rows.
 */
package com.albevo.xspeed.data.dao;

import com.albevo.xspeed.data.PingEntity;

import java.util.List;

public interface PingEntityDao {
    boolean insert(PingEntity pingEntity);

    boolean delete(PingEntity pingEntity);

    boolean deleteAll();

    List<PingEntity> query();
}
