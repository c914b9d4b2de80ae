package com.expediagroup.graphql.spring.operations

/**
 * All GraphQL subscription operation handler classes should implement this marker interface
 */
interface Subscription
