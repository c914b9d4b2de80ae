package com.expediagroup.graphql.spring.operations

/**
 * All GraphQL mutation operation handler classes should implement this marker interface
 */
interface Mutation
