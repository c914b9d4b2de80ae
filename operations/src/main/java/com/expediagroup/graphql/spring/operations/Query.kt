package com.expediagroup.graphql.spring.operations

/**
 * All GraphQL query operation handler classes should implement this marker interface
 */
interface Query
