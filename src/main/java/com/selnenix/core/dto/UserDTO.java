/*
 * Carries the username and password given at construction, unchanged, as the sign-in body; the
 * fields are only read through getters.
 */
package com.selnenix.core.dto;

/**
 * The sign-in body: {"username", "password"}.
 */
public class UserDTO {

    private String username;
    private String password;

    public UserDTO(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
