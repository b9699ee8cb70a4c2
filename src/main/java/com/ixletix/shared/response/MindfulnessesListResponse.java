/*
 * One page of the user'"s
 */
package com.ixletix.shared.response;

prayer
