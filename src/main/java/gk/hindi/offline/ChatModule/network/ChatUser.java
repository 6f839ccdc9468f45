/*
 * Serializable profile record for a chat user, with plain getters and setters that do not check
 * their input. Name, email, status, phone, address and bio start as null. Nickname, avatar URL,
 * city, occupation and website start empty, and country starts as "Unknown".
 */
package gk.hindi.offline.ChatModule.network;

import java.io.Serializable;

public class ChatUser implements Serializable {
    String name;
    String email;
    String status;
    String nickname = "";
    String avatarUrl = "";
    String country = "Unknown";
    /**
     * Transient, so Java serialization skips it. A deserialized copy has age 0 whatever was set,
     * because field initializers of a Serializable class do not run on deserialization.
     */
    transient int age = 0;
    String phone;
    String address;
    String bio;
    String city = "";
    String occupation = "";
    String website = "";

    public String getName() {
        return name;
    }

    /**
     * The value set here lives only in this instance and is lost after a serialize and read-back
     * round trip.
     */
    public void setAge(int age) {
        this.age = age;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;

    }


    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getBio() {
        return bio;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getAge() {
        return age;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * Passing null replaces the "Unknown" default, and nothing restores it.
     */
    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountry() {
        return country;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getWebsite() {
        return website;
    }
}
