/*
 * Holds a user's profile: email and password, a name kept either whole or as first and last parts,
 * gender, birth date, weight, height, unit and country, plus the device's locale country. Numeric
 * fields use -1 to mean unset, and text fields start empty. Every constructor reads locale through
 * GlobalApplication.context, so an instance built while that context is null gets an empty locale.
 * Implementing Serializable lets instances go through Java serialization, and every field is a
 * String, number or Boolean.
 */
package cn.selnorex.common.model

import cn.selnorex.common.GlobalApplication
import java.io.Serializable

class UserInfo : Serializable {

    var email = ""
    var password = ""
    var name = ""
    var firstName = ""
    var lastName = ""

    /**
     * Numeric profile fields use -1 as the not-yet-set marker; weight is a Float, so it uses -1f.
     */
    var gender = -1
    var birthdayYear = -1
    var birthdayMonth = -1
    var birthdayDay = -1
    var weight = -1f
    var height = -1
    /**
     * Starts at -1 here, but the no-argument constructor overwrites it with 0, so an empty
     * UserInfo reports unit 0.
     */
    var unit = -1

    /**
     * 用户国家
     */
    var country = ""

    /**
     * 系统地区的国家代码
     */
    var locale = ""

    /**
     * 用户是否已经注册
     */
    var isRegister = ""

    /**
     * 用户id
     */
    var userInfoId = ""

    /**
     * 是否三方登录
     */
    var isThirdPartyLogin = false

    /**
     * Every constructor resets this to 0, and toString prints it.
     */
    var selectPos = 0

    /**
     * Repeats the field initializers, which have already run, except that unit becomes 0 and
     * locale is read from the app context.
     */
    constructor() {
        isThirdPartyLogin = false
        email = ""
        password = ""
        this.name = ""
        firstName = ""
        lastName = ""
        gender = -1
        birthdayYear = -1
        birthdayMonth = -1
        birthdayDay = -1
        weight = -1f
        height = -1
        unit = 0
        country = ""

        // The safe calls fall back to an empty string when the context or any step of the chain is
        // null; otherwise this is the country code of the configuration's locale.
        locale = GlobalApplication.context?.resources?.configuration?.locale?.country ?: ""
        userInfoId = ""
        selectPos = 0
    }

    /**
     * Sets the single name field, while firstName, lastName, email and password stay empty and
     * isThirdPartyLogin stays false.
     */
    constructor(
        name: String,
        gender: Int,
        birthdayYear: Int,
        birthdayMonth: Int,
        birthdayDay: Int,
        weight: Float,
        height: Int,
        unit: Int,
        country: String,
        isRegister: String,
        userInfoId: String
    ) {
        this.name = name
        this.gender = gender
        this.birthdayYear = birthdayYear
        this.birthdayMonth = birthdayMonth
        this.birthdayDay = birthdayDay
        this.weight = weight
        this.height = height
        this.unit = unit
        this.country = country
        locale = GlobalApplication.context?.resources?.configuration?.locale?.country ?: ""
        this.isRegister = isRegister
        selectPos = 0
        this.userInfoId = userInfoId
    }

    /**
     * Matches the name-based constructor but fills firstName and lastName and leaves name empty;
     * the extra leading String keeps the two overloads apart.
     */
    constructor(
        firstName: String,
        lastName: String,
        gender: Int,
        birthdayYear: Int,
        birthdayMonth: Int,
        birthdayDay: Int,
        weight: Float,
        height: Int,
        unit: Int,
        country: String,
        isRegister: String,
        userInfoId: String
    ) {
        this.firstName = firstName
        this.lastName = lastName
        this.gender = gender
        this.birthdayYear = birthdayYear
        this.birthdayMonth = birthdayMonth
        this.birthdayDay = birthdayDay
        this.weight = weight
        this.height = height
        this.unit = unit
        this.country = country
        locale = GlobalApplication.context?.resources?.configuration?.locale?.country ?: ""
        this.isRegister = isRegister
        selectPos = 0
        this.userInfoId = userInfoId
    }

    /**
     * Lists every field except userInfoId.
     */
    override fun toString(): String {
        return "UserInfo{" +
                "isThirdPartyLogin=" + isThirdPartyLogin +
                ", email='" + email + '\''.toString() +
                ", password='" + password + '\''.toString() +
                ", name='" + name + '\''.toString() +
                ", firstName='" + firstName + '\''.toString() +
                ", lastName='" + lastName + '\''.toString() +
                ", gender=" + gender +
                ", birthdayYear=" + birthdayYear +
                ", birthdayMonth=" + birthdayMonth +
                ", birthdayDay=" + birthdayDay +
                ", weight=" + weight +
                ", height=" + height +
                ", unit=" + unit +
                ", country='" + country + '\''.toString() +
                ", locale='" + locale + '\''.toString() +
                ", isRegister='" + isRegister + '\''.toString() +
                ", selectPos=" + selectPos +
                '}'.toString()
    }
}
