/*
 * Supplies the one factory that builds UserStatistic and UserStatisticItem instances, so callers
 * do not name the concrete classes.
 */
package com.syladex.fc.userstatistic.sqlite

interface UserStatisticFactory {
    fun createUserStatistic(deviceId: String): IUserStatistic
    fun createUserStatisticItem(): IUserStatisticItem

    companion object {
        /**
         * Built on first access and shared after that.
         */
        val userStatisticFactory: UserStatisticFactory by lazy { createUserFactory() }

        private fun createUserFactory(): UserStatisticFactory {
            return object : UserStatisticFactory {
                override fun createUserStatistic(deviceId: String): IUserStatistic {
                    return UserStatistic(deviceId)
                }

                override fun createUserStatisticItem(): IUserStatisticItem {
                    return UserStatisticItem()
                }
            }
        }
    }
}
