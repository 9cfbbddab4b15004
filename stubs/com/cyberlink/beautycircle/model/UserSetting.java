// Stand-in for the outside library com.cyberlink.beautycircle (the social library): a user's privacy settings; null
// when the user never set one.
package com.cyberlink.beautycircle.model;

public class UserSetting {
    /** Messages from people the user does not follow are accepted. */
    public Boolean messageNotFollowed;
    /** New followers are followed back. */
    public Boolean autoFollow;
}
